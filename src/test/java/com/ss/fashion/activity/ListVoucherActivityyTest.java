package com.ss.fashion.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J39: the vouchers used at a shop, with who used them. */
@RunWith(RobolectricTestRunner.class)
public class ListVoucherActivityyTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void aShopSeesWhoUsedItsVouchers() throws Exception {
        // The screen reads the sign-in flag and the user id from SharedPrefs, so both are set
        // before it opens.
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListVoucherActivityy.class).putExtra("storeId", 1);
        ListVoucherActivityy screen = (ListVoucherActivityy) Screens.launch(intent);
        RecyclerView list = screen.findViewById(R.id.rv_items_list);
        // The seeded data holds one used voucher for store 1.
        Screens.await(() -> list.getChildCount() == 1);
        // Passing the shown text as the assertion message lets a failure print what the screen
        // showed.
        String shown = Screens.texts(screen).toString();
        assertTrue(shown, shown.contains("Mã online: HE2024"));
        assertTrue(shown, shown.contains("Sử dụng bởi: Minh Lê"));
    }

    @Test
    public void aShopsUsedVouchersAskForTheNextPageAtTheirEnd() throws Exception {
        SharedPrefs.putInt("userid", 1);
        // With the seeded entry, the 100 copies make 101 uses, more than one page, so reaching the
        // end must bring in the rest.
        for (int i = 0; i < 100; i++) {
            backend.get().collection("voucherUses").add(backend.get().find("voucherUses", "id", "1").deepCopy());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListVoucherActivityy.class).putExtra("storeId", 1);
        // Screens.scrollToTheEnd is given 101, the total number of uses the list must reach.
        Screens.scrollToTheEnd(Screens.launch(intent).findViewById(R.id.rv_items_list), 101);
    }

    @Test
    public void leftBeforeItsAnswerItShowsNoEmptyListAlert() throws Exception {
        SharedPrefs.putInt("userid", 1);
        // Calls finish() right after create, so the screen is gone before its answer for store 2
        // arrives.
        Robolectric.buildActivity(ListVoucherActivityy.class, new Intent().putExtra("storeId", 2)).create().get().finish();
        // Waits for the answer to the screen's request for store 2, built the same way the screen
        // builds it.
        StandInBackend.awaitAnswerTo(String.format(NetworkConfig.getPrefixedString(309), 2, 0, 100));
        // No alert may appear once that answer reaches a screen that is already finishing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
