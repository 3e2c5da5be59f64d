/*
 * Exercises ScanQRCodeActivity as shop staff scanning a voucher code. The tests check the confirm
 * dialog, the use recorded in the backend's voucherUses collection, and the refusals. scan
 * launches the screen for a store id and pushes the code straight into the BarcodeReader fragment.
 * dialogSaying waits for a showing alert with an exact message, and uses counts the matching use
 * records. Dialogs are told apart only by their message text, so a changed string breaks these
 * checks.
 */
package com.ss.fashion.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;
import com.valtatec.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import info.androidhive.barcode.BarcodeReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38: a shop scans a customer's voucher code, sees what it is and uses it. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * Runs before every test, so every scan is made while user 2 is signed in.
     */
    @Before
    public void signInAsOwnerOfShop3() {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
    }

    @Test
    public void aScannedCodeShowsItsVoucherAndConfirmingUsesIt() throws Exception {
        ScanQRCodeActivity scan = scan(3, "NAM100:1");
        AlertDialog ask = dialogSaying("Giảm 100.000 đ giày nam");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog done = dialogSaying("Bạn dùng thành công");
        // The use is recorded for user 1 and store 3, matching the :1 suffix of the scanned code
        // rather than the signed-in id 2.
        assertEquals(1, uses("V002", 1, 3));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the button click, after which the screen
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aVoucherIsUsedOnlyOnce() throws Exception {
        // two scans of one code before either is confirmed: only the first confirmation uses it
        scan(3, "NAM100:1");
        AlertDialog first = dialogSaying("Giảm 100.000 đ giày nam");
        scan(3, "NAM100:1");
        // The second dialog is whichever latest alert is not the first; the supplier yields null
        // until the second scan has shown one, so await keeps waiting.
        AlertDialog second = Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != first ? ShadowAlertDialog.getLatestAlertDialog() : null);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying("Bạn dùng thành công");
        // The second dialog was shown before the first was confirmed, so this confirmation is
        // refused at use time, and the count stays at one.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying("Voucher này đã được dùng");
        assertEquals(1, uses("V002", 1, 3));

        // a code already used (seed: user 2 at shop 1) is refused at the scan
        scan(1, "HE2024:2");
        dialogSaying("Voucher này đã được dùng");
    }

    @Test
    public void aScanLeftBeforeItsAnswerShowsNoAlert() throws Exception {
        // The activity is finished right after the code is read, before the lookup answer arrives.
        scan(3, "NAM100:1").finish();
        // Waits for the answer to that exact request, built from
        // NetworkConfig.getPrefixedString(305) with the code and the store id, so the null check
        // runs after the answer has come back.
        StandInBackend.awaitAnswerTo(String.format(NetworkConfig.getPrefixedString(305), "NAM100:1", 3));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private ScanQRCodeActivity scan(int storeId, String code) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanQRCodeActivity.class).putExtra("storeId", storeId);
        ScanQRCodeActivity scan = (ScanQRCodeActivity) Screens.launch(intent);
        ((BarcodeReader) scan.getSupportFragmentManager().findFragmentById(R.id.barcode_scanner)).read(code);
        return scan;
    }

    private static AlertDialog dialogSaying(String message) throws Exception {
        return Screens.await(() -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null message into "null", so a dialog without a message never
            // matches; dismissed dialogs are skipped by the isShowing check.
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
        });
    }

    private int uses(String voucherId, int userId, int storeId) {
        int count = 0;
        // Counts every record that matches all three fields, so a duplicate use would show up as a
        // count above one.
        for (JsonElement use : backend.get().collection("voucherUses")) {
            if (use.getAsJsonObject().get("voucherId").getAsString().equals(voucherId)
                    && use.getAsJsonObject().get("userId").getAsInt() == userId
                    && use.getAsJsonObject().get("storeId").getAsInt() == storeId) {
                count++;
            }
        }
        return count;
    }
}
