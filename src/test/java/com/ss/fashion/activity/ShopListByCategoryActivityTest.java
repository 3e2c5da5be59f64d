/*
 * Tests ShopListByCategoryActivity opened as the home screen opens it for category 11. It covers
 * shop order by distance from the stored location, the banner opening HotSaleActivity, paging in
 * pages of 40, the rating sort, the rating filter, and the prompt shown when no place is stored.
 * open builds the activity from the intent extras and then advances the main looper by 1600 ms.
 * atHoChiMinhCity stores the location the distance checks rely on, and findList digs the options
 * ListView out of the filter dialog's custom view.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 shop list by category: shops near the stored place, banner, filter, sort, paging, location prompt. */
@RunWith(RobolectricTestRunner.class)
public class ShopListByCategoryActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    /** As the home screen opens a sub-category without children. */
    private static ShopListByCategoryActivity open(int categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListByCategoryActivity.class)
                .putExtra("id", categoryId).putExtra("title", "Váy đầm").putExtra("headerColor", "#AD1457")
                .putExtra("backgroundColor", "#C2185B").putExtra("filterSortColor", "#880E4F").putExtra("isFromHomeScreen", true);
        ShopListByCategoryActivity list = Robolectric.buildActivity(ShopListByCategoryActivity.class, intent).setup().get();
        // idleFor advances the looper clock by 1600 ms, so work posted with a delay of up to that
        // length runs too, not only work that is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return list;
    }

    private static void atHoChiMinhCity() {
        SharedPrefs.putDouble("STORED_LAT", 10.7770);
        SharedPrefs.putDouble("STORED_LONG", 106.7010);
    }

    @Test
    public void shopsOfTheCategoryShowNearestFirstAndTheBannerOpensHotSales() throws Exception {
        atHoChiMinhCity();
        ShopListByCategoryActivity list = open(11);
        Screens.await(() -> Screens.texts(list).contains("Áo Dài Lan Anh"));
        List<String> texts = Screens.texts(list);
        // The nearer shop comes earlier in the visible texts. indexOf returns -1 for a missing
        // text, but the await above guarantees the later shop is present, so the comparison is
        // meaningful.
        assertTrue(texts.indexOf("Hoa Mai Boutique") < texts.indexOf("Áo Dài Lan Anh"));
        assertFalse(texts.contains("Phong Cách Nam"));

        SliderLayout banner = (SliderLayout) list.findViewById(R.id.slider_banner);
        Screens.await(() -> banner.getCurrentSlider() != null);
        banner.getCurrentSlider().getView().performClick();
        Intent hotSales = shadowOf(list).getNextStartedActivity();
        assertEquals(HotSaleActivity.class.getName(), hotSales.getComponent().getClassName());
        // The hot-sale list travels as a string extra, so the check is a plain text search of it.
        assertTrue(hotSales.getStringExtra("ListHotSale").contains("Hoa Mai Boutique"));
    }

    @Test
    public void pagesByScrollingAndReloadsOnSortAndFilter() throws Exception {
        atHoChiMinhCity();
        // Adds 45 copies of store 2 with ids 100 to 144, all at latitude 10.9. The first 44 are
        // rated 3.0, and only the last, "Cửa hàng 44", is rated 4.8.
        for (int i = 0; i < 45; i++) {
            JsonObject store = backend.get().find("stores", "id", "2").deepCopy();
            store.addProperty("id", 100 + i);
            store.addProperty("storeName", "Cửa hàng " + i);
            store.addProperty("rating", i < 44 ? 3.0 : 4.8);
            store.addProperty("latitude", "10.9");
            backend.get().collection("stores").add(store);
        }
        ShopListByCategoryActivity list = open(11);
        RecyclerView shops = (RecyclerView) list.findViewById(R.id.lv_shop_list);
        // The first page holds 40 rows. The category's 2 seeded shops plus the 45 copies make 47,
        // which appears after one scroll to the end.
        Screens.await(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 40);

        shops.scrollBy(0, 100000);
        Screens.await(() -> shops.getAdapter().getItemCount() == 47);

        // sort "Đánh giá cao" (rating) starts again from the first page, best rated first
        ShopListByCategoryActivity sortedList = open(11);
        RecyclerView sorted = (RecyclerView) sortedList.findViewById(R.id.lv_shop_list);
        Screens.await(() -> sorted.getAdapter() != null && sorted.getAdapter().getItemCount() == 40);
        Spinner sort = (Spinner) sortedList.findViewById(R.id.spinner_sort);
        Screens.await(() -> sort.getAdapter() != null);
        sort.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Row 0 has to be the single 4.8-rated copy, since the other 44 copies are all rated 3.0.
        Screens.await(() -> sorted.getChildCount() > 0
                && "Cửa hàng 44".equals(((TextView) sorted.getChildAt(0).findViewById(R.id.tv_name_store)).getText().toString()));

        // Robolectric's spinner reports the selection twice (at once and again on layout), so the sort
        // is asked for twice: let both answers land first
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        // filter "Đánh giá" → "Từ 4 sao": only shops rated 4 or more
        Spinner filter = (Spinner) sortedList.findViewById(R.id.spinner_filter);
        // Clicking the spinner's drop-down row 0 directly is what opens the filter dialog here.
        filter.getAdapter().getDropDownView(0, null, filter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter options = findList(dialog).getAdapter();
        // Option 2 is the four-star choice. After confirming, 3 rows remain: the 4.8-rated copy
        // and the category's two seeded shops, since every other copy is rated 3.0.
        options.getView(2, null, findList(dialog)).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.await(() -> sorted.getAdapter().getItemCount() == 3);

        // a choice cancelled: the dialog shows no filter chosen again
        filter.getAdapter().getDropDownView(0, null, filter).performClick();
        // The same options adapter from the first opening is reused to click option 1 before the
        // choice is cancelled.
        options.getView(1, null, findList(dialog)).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing null as the convertView makes getView build a new row from the adapter's current
        // state, so the checkmarks read that state and not an old row view.
        assertEquals(View.VISIBLE, options.getView(0, null, findList(dialog)).findViewById(R.id.iv_checked).getVisibility());
        assertEquals(View.INVISIBLE, options.getView(1, null, findList(dialog)).findViewById(R.id.iv_checked).getVisibility());
    }

    @Test
    public void withoutAPlaceTheDistanceSortAsksForOneAndReloads() throws Exception {
        ShopListByCategoryActivity list = open(11);
        // With no stored location, a dialog appears after open without any tap; await returns it
        // as soon as ShadowDialog has one.
        android.app.AlertDialog prompt = Screens.await(() -> (android.app.AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(prompt).getMessage().toString().length() > 0);
        // The negative button is the one that leads to the place picker, which is started for a
        // result.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.intent.getAction());
        // PlacePicker.resultIntent builds the picker's result from the given LatLng. Receiving it
        // stores the latitude in SharedPrefs and brings the list back with the nearby shops.
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, PlacePicker.resultIntent(new LatLng(10.7770, 106.7010)));
        assertEquals(10.7770, SharedPrefs.getDouble("STORED_LAT", 0d), 1e-9);
        Screens.await(() -> Screens.texts(list).contains("Hoa Mai Boutique"));
    }

    private static ListView findList(AlertDialog dialog) {
        // The options list is the first child of the AppCompat dialog's custom frame; a different
        // wrapper layout around the list would break this lookup.
        return (ListView) ((android.view.ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }
}
