package com.ss.fashion.fragment.store;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.fashion.activity.ShopperActivity;
import com.ss.fashion.activity.ShopperActivityTest;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J42–J46: the tabs of a shop opened for editing from the shop manager. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void businessInfoSelectionIsSavedWithTheShop() throws Exception {
        ShopperActivity shop = ShopperActivityTest.editShop(2, false, "Phong Cách Nam");
        View page = tab(shop, 1, BusinessInfoFragment.class).getView();
        View box = Screens.await(() -> nodeBox(page, "Giày dép và phụ kiện"));
        box.performClick();
        ShopperActivityTest.save(shop);

        JsonObject detail = backend.get().find("storeDetails", "storeId", "3");
        JsonObject category = detail.getAsJsonArray("contents").get(0).getAsJsonObject();
        assertEquals(2, category.get("catId").getAsInt());
        JsonObject shoes = category.getAsJsonArray("subCategories").get(0).getAsJsonObject();
        assertEquals("6, 7", shoes.getAsJsonArray("businessInfo").get(0).getAsJsonObject().get("selectedOptions").getAsString());
    }

    /** Shows the tab at this position and returns its fragment. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(ShopperActivity shop, int position, Class<T> type) throws Exception {
        ((ViewPager) shop.findViewById(R.id.shopper_viewpager)).setCurrentItem(position);
        return Screens.await(() -> {
            for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) return (T) f;
            }
            return null;
        });
    }

    /** The check box of the tree row with this label. */
    private static View nodeBox(View view, String label) {
        if (view instanceof ViewGroup) {
            View value = view.findViewById(R.id.node_value);
            View box = view.findViewById(R.id.node_selector);
            if (value instanceof TextView && box != null && label.equals(((TextView) value).getText().toString())) {
                return box;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = nodeBox(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
