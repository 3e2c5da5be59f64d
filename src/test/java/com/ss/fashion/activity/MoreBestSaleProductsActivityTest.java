/*
 * Checks the screen that shows more best sellers of one sub-category. The category comes from a
 * real first-page request of the best-seller list and is sent as a JSON extra. The grid loads
 * pages of 35 and asks for the next page when scrolled to its end. The tests confirm that repeated
 * scroll-end events ask for each page once, that a page past the end adds nothing, and that a
 * tapped cell opens its product.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ss.fashion.adapter.ProductAdapter;
import com.ss.fashion.model.BestSaleProductModel;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: more best sellers of one sub-category in a 3-column grid, paged by scrolling. */
@RunWith(RobolectricTestRunner.class)
public class MoreBestSaleProductsActivityTest {

    /**
     * Gives each test its own backend data, so the 69 added bags do not leak into other tests.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void gridPagesByScrollingAndOpensAProduct() throws Exception {
        // 69 more bags under "Túi đeo chéo" (131): its parent sub-category "Túi xách" (13), which has
        // children of its own, then holds 70, two full pages of 35.
        for (int i = 0; i < 69; i++) {
            // Copies product 2 and gives each copy the ids 100 to 168.
            JsonObject bag = backend.get().find("products", "id", "2").deepCopy();
            bag.addProperty("id", 100 + i);
            bag.addProperty("subCatId", 131);
            bag.addProperty("productName", "Túi mẫu " + i);
            // Every copy gets an order count of 0.
            bag.addProperty("productOrderCounter", 0);
            backend.get().collection("products").add(bag);
        }
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), MoreBestSaleProductsActivity.class)
                .putExtra("category", new Gson().toJson(firstPage(1).getCategoryByCatId(13))));
        // The screen starts with the first page already in the category extra, so it shows 35
        // items with no scrolling.
        RecyclerView grid = screen.findViewById(R.id.rv_all_product);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(35, grid.getAdapter().getItemCount());

        // The scroll end fires on each scroll event there: the next page (from 35) is still asked for once.
        scrollToEnd(grid, 34);
        Screens.await(() -> grid.getAdapter().getItemCount() > 35);
        // A page past the end (from 70) brings nothing.
        scrollToEnd(grid, 69);
        // Collects the ids into a set: 70 ids in a set of 70 proves that no page was added twice.
        Set<Integer> ids = new HashSet<>();
        for (ProductModel.ProductViewModel product : ((ProductAdapter) grid.getAdapter()).getProducts()) {
            ids.add(product.getId());
        }
        assertEquals(70, grid.getAdapter().getItemCount());
        assertEquals(70, ids.size());

        // Position 69 is the last cell, and 168 is 100 + 68, the id given to the last copy in the
        // loop.
        grid.findViewHolderForAdapterPosition(69).itemView.findViewById(R.id.card_view_product_store).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(168, detail.getIntExtra("PRODUCT_ID", 0));
        // The flag tells the detail screen that it was opened from a best-seller list.
        assertTrue(detail.getBooleanExtra("fromBestSaleProduct", false));
    }

    /** Scrolls so the last item shows, twice, before the page asked for arrives; then waits for it. */
    private static void scrollToEnd(RecyclerView grid, int last) throws Exception {
        // Scrolling to the last position and then idling the main looper lays that item out.
        grid.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        // A one-pixel scroll sends a second scroll event while the first request is still open.
        grid.scrollBy(0, -1);
        // The pause leaves time for the asked page to return before the count is checked.
        Thread.sleep(500);
        Screens.await(() -> true);
    }

    /** The best sellers of a category, as the best-seller screen gets them (first page of 35). */
    private BestSaleProductModel firstPage(int categoryId) throws Exception {
        // The request's second format value is 2, the same user id that is stored here.
        SharedPrefs.putInt("userid", 2);
        // One Reply acts as both the success and the error listener, and await() returns its
        // result.
        StandInBackend.Reply<BestSaleProductModel> reply = new StandInBackend.Reply<>();
        // Asks for items from offset 0 with a page size of 35, the same first page that the
        // best-seller screen loads.
        RequestManager.getInstance().add(new GsonRequest<>(String.format(NetworkConfig.getPrefixedString(287), categoryId, 2, 0, 35),
                BestSaleProductModel.class, reply, reply));
        return reply.await();
    }
}
