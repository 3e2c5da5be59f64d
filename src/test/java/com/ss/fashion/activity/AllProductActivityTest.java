/*
 * Robolectric tests of the shop product screen against the StandInBackend rule's data. They cover
 * the grid and list menu, opening a product detail, the price on a recycled card, the list-first
 * extra, and the menu after a failed load. Screens.await is used wherever the screen fills itself
 * from the network after the launch returns.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.network.NetworkConfig;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: all products of a shop, in a grid or a list. */
@RunWith(RobolectricTestRunner.class)
public class AllProductActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void shopProductsSwitchBetweenGridAndListAndOpenADetail() throws Exception {
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), AllProductActivity.class).putExtra("store_id", 1));
        RecyclerView products = screen.findViewById(R.id.rv_all_product);
        // Waits for a product name on screen, not only for an adapter, before the items are
        // counted.
        Screens.await(() -> products.getAdapter() != null && Screens.texts(screen).contains("Áo sơ mi nữ trắng"));
        assertEquals(3, products.getAdapter().getItemCount());
        // Without the list extra the screen opens as a grid of three columns.
        assertEquals(3, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());

        // Each menu item replaces the layout manager, which is checked by its exact class.
        shadowOf(screen).clickMenuItem(R.id.list);
        assertEquals(LinearLayoutManager.class, products.getLayoutManager().getClass());
        shadowOf(screen).clickMenuItem(R.id.grid);
        assertEquals(GridLayoutManager.class, products.getLayoutManager().getClass());

        // After switching back the cards are laid out again, so the third card's holder is awaited
        // before it is clicked.
        Screens.await(() -> products.findViewHolderForAdapterPosition(2) != null);
        products.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view_product_store).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The third product is expected to carry id 3, and the default of true for
        // fromBestSaleProduct means only an explicit false passes.
        assertEquals(3, detail.getIntExtra("PRODUCT_ID", 0));
        assertFalse(detail.getBooleanExtra("fromBestSaleProduct", true));
    }

    @Test
    public void aCardReboundFromAnUnpricedProductToASaleWithoutAPercentShowsThePrice() throws Exception {
        backend.get().find("products", "id", "2").addProperty("price", 0);
        backend.get().find("products", "id", "1").addProperty("saleValue", 0);
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), AllProductActivity.class).putExtra("store_id", 1));
        RecyclerView products = screen.findViewById(R.id.rv_all_product);
        Screens.await(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3);
        // one card shows product 2 (position 1), then product 1 (position 0), as when it is recycled
        RecyclerView.Adapter adapter = products.getAdapter();
        // View type 0, with the list's own RecyclerView as parent, gives a card like those the
        // adapter makes for itself.
        RecyclerView.ViewHolder card = adapter.createViewHolder(products, 0);
        adapter.bindViewHolder(card, 1);
        adapter.bindViewHolder(card, 0);
        TextView price = card.itemView.findViewById(R.id.tv_product_price);
        assertEquals(View.VISIBLE, price.getVisibility());
        // After the earlier bind to the unpriced product, the price must be visible again and
        // formatted.
        assertEquals("450,000 đ", price.getText().toString());
    }

    @Test
    public void aShopThatShowsAListOpensOnTheList() throws Exception {
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), AllProductActivity.class)
                .putExtra("store_id", 1).putExtra("default_tab_list", true));
        RecyclerView products = screen.findViewById(R.id.rv_all_product);
        Screens.await(() -> products.getAdapter() != null);
        // The default_tab_list extra makes the screen start with a list instead of the grid.
        assertTrue(products.getLayoutManager().getClass() == LinearLayoutManager.class);
    }

    @Test
    public void theLayoutMenuAfterAFailedLoadChangesNothing() throws Exception {
        // Points the backend at a local port where nothing answers, so the product request fails
        // and the empty message appears.
        NetworkConfig.baseUrl = "http://127.0.0.1:1/api/";
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), AllProductActivity.class).putExtra("store_id", 1));
        Screens.await(() -> screen.findViewById(R.id.tv_no_product_available).getVisibility() == View.VISIBLE);
        shadowOf(screen).clickMenuItem(R.id.list);
        shadowOf(screen).clickMenuItem(R.id.grid);
        // The adapter stays null: the layout menu must not build one when no products loaded.
        assertEquals(null, ((RecyclerView) screen.findViewById(R.id.rv_all_product)).getAdapter());
    }
}
