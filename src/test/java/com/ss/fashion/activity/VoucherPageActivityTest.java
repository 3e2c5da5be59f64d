/*
 * Tests for the voucher page: the first pager tab lists user 2's vouchers and the second lists
 * their vouchers already used. Tapping a voucher opens the QR web page for it. The list helper
 * polls a tab's RecyclerView until the expected number of rows is laid out. Tabs are reached
 * through the pager's own adapter. The paging test pads both collections so each tab has to load
 * more than its first page.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37: the vouchers and the used ones in two tabs; a voucher opens its QR page. */
@RunWith(RobolectricTestRunner.class)
public class VoucherPageActivityTest {

    /**
     * Each test starts from fresh collections, so the padding below never carries over.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void vouchersOpenTheirQrPageAndTheSecondTabShowsTheUsedOnes() throws Exception {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
        // A use by user 1 is added. The used tab must still show one row, user 2's own.
        JsonObject othersUse = backend.get().find("voucherUses", "id", "1").deepCopy();
        othersUse.addProperty("userId", 1);
        backend.get().collection("voucherUses").add(othersUse);
        // setup() runs the activity through create, start and resume, so the pager and its tabs
        // exist.
        VoucherPageActivity page = Robolectric.buildActivity(VoucherPageActivity.class).setup().get();
        ViewPager pager = page.findViewById(R.id.voucher_viewpager);
        // Tab 0 must show exactly two rows, HE2024 and NAM100.
        RecyclerView vouchers = Screens.await(() -> list(pager, 0, 2));
        assertTrue(Screens.texts(page).toString().contains("Mã online: HE2024"));
        assertTrue(Screens.texts(page).toString().contains("Mã online: NAM100"));

        // The tap goes to the row's foreground view, the part above any swipe-behind layer.
        vouchers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.foreground).performClick();
        Intent qr = shadowOf(page).getNextStartedActivity();
        assertEquals(WeviewImageVoucher.class.getName(), qr.getComponent().getClassName());
        WeviewImageVoucher qrPage = (WeviewImageVoucher) Screens.launch(qr);
        // The QR page keeps the voucher's code in orderId.
        assertEquals("V001", qrPage.orderId);
        WebView web = qrPage.findViewById(R.id.webView);
        // The URL ends with the voucher code as its name parameter. The user id is sent as a
        // header, not in the URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("308?name=V001"));
        assertEquals("2", shadowOf(web).getLastAdditionalHttpHeaders().get("userId"));

        pager.setCurrentItem(1);
        // Idling the main looper lets the pager create the second tab's view before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        // One row: the padded copy belongs to user 1 and is left out.
        Screens.await(() -> list(pager, 1, 1));
        assertTrue(Screens.texts(page).toString().contains("Sử dụng tại cửa hàng:"));
    }

    @Test
    public void bothTabsAskForTheNextPageAtTheirEnd() throws Exception {
        // Only the user id is set here. Paging doesn't depend on the sign-in flag.
        SharedPrefs.putInt("userid", 2);
        // 100 copies added to the 2 vouchers and the 1 use give 102 vouchers and 101 uses. Those
        // are the totals each tab must reach by scrolling.
        for (int i = 0; i < 100; i++) {
            JsonObject voucher = backend.get().find("vouchers", "id", "V001").deepCopy();
            voucher.addProperty("id", "P" + i);
            backend.get().collection("vouchers").add(voucher);
            // The use is copied without changing its fields, so all 101 are user 2's.
            backend.get().collection("voucherUses").add(backend.get().find("voucherUses", "id", "1").deepCopy());
        }
        ViewPager pager = Robolectric.buildActivity(VoucherPageActivity.class).setup().get().findViewById(R.id.voucher_viewpager);
        VoucherPageActivity.VoucherPagerAdapter tabs = (VoucherPageActivity.VoucherPagerAdapter) pager.getAdapter();
        // Scrolling tab 0 to its end must bring in every one of the 102 vouchers.
        Screens.scrollToTheEnd(tabs.getItem(0).getView().findViewById(R.id.rv_items_list), 102);
        // The second tab is shown before scrolling, so its list is laid out.
        pager.setCurrentItem(1);
        Screens.scrollToTheEnd(tabs.getItem(1).getView().findViewById(R.id.rv_items_list), 101);
    }

    /** The tab's list once it holds count rows. */
    private static RecyclerView list(ViewPager pager, int tab, int count) {
        // getView is null until the tab's view is created, which the next line handles.
        View view = ((VoucherPageActivity.VoucherPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        RecyclerView list = view == null ? null : view.findViewById(R.id.rv_items_list);
        // Compares laid-out children, not the adapter count, so a filled but unmeasured list still
        // reads as not ready.
        return list != null && list.getAdapter() != null && list.getChildCount() == count ? list : null;
    }
}
