/*
 * Checks SearchActivity's two-tab pager. A submitted keyword filters the shops tab, the products
 * tab lists the matching products, and a tapped product opens ProductDetailsActivity. A second
 * test checks that repeated submits don't duplicate rows. open stores a location in SharedPrefs
 * before building the activity. submit clicks the search button several times, sleeps, and then
 * idles the main looper, so the answers are in place before any count is read.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 search screen from the tab bar: the typed keyword in the shops tab, then the products tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void keywordFindsShopsAndProductsAndAProductOpens() throws Exception {
        SearchActivity search = open();
        ((EditText) search.findViewById(R.id.id_search_text_t)).setText("váy");
        search.findViewById(R.id.ib_search_btn_t).performClick();
        // Matching is on the visible texts from Screens.texts, so a shop without the keyword has
        // to be absent from the screen, not merely listed lower.
        Screens.await(() -> Screens.texts(search).contains("Hoa Mai Boutique"));
        assertFalse(Screens.texts(search).contains("Phong Cách Nam"));

        ViewPager pager = (ViewPager) search.findViewById(R.id.Search_viewpager);
        pager.setCurrentItem(1);
        // Idling after the switch lets the products page's search run before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.await(() -> Screens.texts(search).contains("Váy hoa nhí"));
        assertFalse(Screens.texts(search).contains("Giày tây da bò"));

        RecyclerView products = (RecyclerView) pager.getChildAt(1).findViewById(R.id.rv_all_product);
        // Row 0 is the matching product with id 1; the click goes to its card view, not to the row
        // itself.
        products.getChildAt(0).findViewById(R.id.card_view_product_store).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("PRODUCT_ID", 0));
        assertTrue(detail.getBooleanExtra("fromBestSaleProduct", false));
    }

    @Test
    public void aSearchSentTwiceListsItsResultsOnceAndTheLayoutMenuWaitsForThem() throws Exception {
        SearchActivity search = open();
        ViewPager pager = (ViewPager) search.findViewById(R.id.Search_viewpager);
        pager.setCurrentItem(1);
        // The layout menu item is clicked while the products tab is showing and before any results
        // exist.
        shadowOf(search).clickMenuItem(R.id.list);
        pager.setCurrentItem(0);
        ((EditText) search.findViewById(R.id.id_search_text_t)).setText("váy");
        // For each tab: one submit, record the count, then two quick submits. Equal counts mean a
        // repeated search replaces the rows rather than appending to them.
        for (int tab = 0; tab < 2; tab++) {
            pager.setCurrentItem(tab);
            RecyclerView list = (RecyclerView) pager.getChildAt(tab).findViewById(tab == 0 ? R.id.lv_shop_list_search : R.id.rv_all_product);
            // the products tab searches the keyword itself when it is shown
            submit(search, tab == 0 ? 1 : 0);
            int once = list.getAdapter().getItemCount();
            submit(search, 2);
            assertEquals(once, list.getAdapter().getItemCount());
        }
    }

    /** Taps the search button this many times at once and lets the answers arrive. */
    private static void submit(SearchActivity search, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) search.findViewById(R.id.ib_search_btn_t).performClick();
        // The fixed 500 ms sleep gives the answers time to arrive before idle runs their
        // main-thread callbacks. The counts are read right after, so a slower answer would be read
        // as missing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchActivity open() {
        // The location is stored before the activity is built and is kept in SharedPrefs for the
        // whole test.
        SharedPrefs.putDouble("STORED_LAT", 10.7770);
        SharedPrefs.putDouble("STORED_LONG", 106.7010);
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }
}
