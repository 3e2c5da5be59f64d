package com.ss.fashion.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J12 favourite shops, as the home header's "Yêu thích" opens them. */
@RunWith(RobolectricTestRunner.class)
public class ShopListFavoriteActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void showsTheUsersFavouriteShopsAndARowOpensTheShop() throws Exception {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
        JsonObject favourite = new JsonObject();
        favourite.addProperty("userId", 2);
        favourite.addProperty("storeId", 6);
        favourite.addProperty("favorite", true);
        backend.get().collection("storeReactions").add(favourite);

        ShopListFavoriteActivity list = Robolectric.buildActivity(ShopListFavoriteActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        Screens.await(() -> Screens.texts(list).contains("Giày Da Việt"));
        assertEquals(true, Screens.texts(list).contains("Hoa Mai Boutique"));
        assertFalse(Screens.texts(list).contains("Áo Dài Lan Anh"));

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.listview);
        rows.getChildAt(1).performClick();
        Intent shop = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(6, shop.getIntExtra("storeId", 0));
    }
}
