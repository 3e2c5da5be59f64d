package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 hot sales from the tab bar: paged by scrolling; a row opens its shop or its group's list. */
@RunWith(RobolectricTestRunner.class)
public class HotSaleActivityTest {

    /**
     * Gives the test its own backend data, so stores added here stay within this test.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void salesArePagedAndARowOpensItsShopOrGroup() throws Exception {
        // Adds 41 copies of store 2 with ids 100 to 140 and group 0, so the screen has more stores
        // than one 40-row page holds.
        for (int i = 0; i < 41; i++) {
            JsonObject store = backend.get().find("stores", "id", "2").deepCopy();
            store.addProperty("id", 100 + i);
            store.addProperty("storeName", "Cửa hàng " + i);
            store.addProperty("groupId", 0);
            // Only the last copy, id 140, gets a sale value of 1; the other copies get 50.
            store.addProperty("saleValue", i == 40 ? 1 : 50);
            backend.get().collection("stores").add(store);
        }
        // setup() runs create, start and resume, so the screen sends its first request at once.
        HotSaleActivity sales = Robolectric.buildActivity(HotSaleActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) sales.findViewById(R.id.rv_hot_sale_product);
        // The adapter may not exist until the first answer arrives, so it is null-checked before
        // its count is read.
        Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 40);

        // Scrolls far past the end so that the end of the list is reached and the next page is
        // asked for.
        rows.scrollBy(0, 100000);
        // The count goes from 40 to 43, so the second page adds the 3 stores left over.
        Screens.await(() -> rows.getAdapter().getItemCount() == 43);

        rows.scrollToPosition(0);
        // Lets the main looper run the layout posted by the scroll, so the rows at the top are
        // bound again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.await(() -> rows.getChildCount() > 0 && Screens.texts(sales).contains("Cửa hàng 0:"));
        // Row 0 is the copy with id 100 and group 0, so its tap must open the shop itself.
        rows.getChildAt(0).findViewById(R.id.items).performClick();
        Intent shop = shadowOf(sales).getNextStartedActivity();
        assertEquals(ViewShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(100, shop.getIntExtra("storeId", 0));
        assertTrue(shop.getBooleanExtra("isHotSale", false));

        // Row 40 holds a seeded store that has a group, not one of the copies.
        rows.scrollToPosition(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.await(() -> Screens.texts(sales).contains("Hoa Mai Boutique:"));
        // Takes the holder by adapter position, because child index 0 no longer matches row 40
        // after the scroll.
        RecyclerView.ViewHolder hoaMai = rows.findViewHolderForAdapterPosition(40);
        hoaMai.itemView.findViewById(R.id.items).performClick();
        Intent group = shadowOf(sales).getNextStartedActivity();
        assertEquals(ShopListByCategoryActivity.class.getName(), group.getComponent().getClassName());
        // A group id of 1 sends the tap to the group's shop list with the isSale flag, not to a
        // shop.
        assertEquals(1, group.getIntExtra("groupId", 0));
        assertTrue(group.getBooleanExtra("isSale", false));
    }
}
