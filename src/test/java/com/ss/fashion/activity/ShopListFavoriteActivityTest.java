/*
 * Covers ShopListFavoriteActivity for signed-in user 2. Favourites come from storeReactions
 * records marked favorite true, and a row opens ViewShopDetailActivity with its store id. The
 * second test loses a page to the network and checks that scrolling asks for it again once the
 * error is dismissed. Each test adds reactions, and store copies where needed, to the backend
 * rule's store before building the activity. The paging test points the static
 * NetworkConfig.baseUrl at an unreachable address and then back.
 */
package com.ss.fashion.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.volley.ParseError;
import com.google.gson.JsonObject;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        // Together with the seeded favourite, user 2 now has two favourite shops.
        backend.get().collection("storeReactions").add(favourite);

        ShopListFavoriteActivity list = Robolectric.buildActivity(ShopListFavoriteActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        Screens.await(() -> Screens.texts(list).contains("Giày Da Việt"));
        assertEquals(true, Screens.texts(list).contains("Hoa Mai Boutique"));
        assertFalse(Screens.texts(list).contains("Áo Dài Lan Anh"));

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.listview);
        // Row 1 is store 6, so the added favourite is listed after the seeded one.
        rows.getChildAt(1).performClick();
        Intent shop = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(6, shop.getIntExtra("storeId", 0));
    }

    @Test
    public void aPageLostToTheNetworkIsAskedAgainByScrolling() throws Exception {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
        // with the seed's one, 45 favourites: a full page of 40 and 5 more
        for (int i = 0; i < 44; i++) {
            JsonObject store = backend.get().find("stores", "id", "6").deepCopy();
            store.addProperty("id", 100 + i);
            backend.get().collection("stores").add(store);
            JsonObject favourite = new JsonObject();
            favourite.addProperty("userId", 2);
            favourite.addProperty("storeId", 100 + i);
            favourite.addProperty("favorite", true);
            backend.get().collection("storeReactions").add(favourite);
        }
        ShopListFavoriteActivity list = Robolectric.buildActivity(ShopListFavoriteActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.listview);
        // There are 45 favourites but only 40 rows, because the first page is capped at 40.
        Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 40);

        // the second page is lost to the network
        String backendUrl = NetworkConfig.baseUrl;
        // The first page has already loaded, so only the page request that the scroll triggers
        // goes to the unreachable address.
        NetworkConfig.baseUrl = "http://127.0.0.1:1/api/";
        rows.scrollBy(0, 100000);
        AlertDialog error = Screens.await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(list.getString(R.string.msg_network_error), String.valueOf(shadowOf(error).getMessage()));
        // a later error of another kind says its own message
        list.showVolleyError(new ParseError());
        assertEquals(list.getString(R.string.msg_bussiness_error), String.valueOf(shadowOf(error).getMessage()));

        // baseUrl is static, so it must be restored before the retry, and before any later test in
        // the same JVM runs.
        NetworkConfig.baseUrl = backendUrl;
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // At the end of the list a further downward scroll would not move it, so scrolling up
        // first lets the scroll to the end trigger the load-more check again.
        rows.scrollBy(0, -100);
        rows.scrollBy(0, 100000);
        // 45 rows means the 40 already loaded plus the 5 from the lost page, fetched again and
        // appended without duplicates.
        Screens.await(() -> rows.getAdapter().getItemCount() == 45);
    }
}
