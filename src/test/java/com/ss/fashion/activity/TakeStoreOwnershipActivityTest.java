/*
 * Follows a claim of shop 4: user 2 opens its page, taps the request link, launches the claim
 * screen from the started intent and takes ownership. The granted message must be confirmed for
 * the claim screen to finish. The test then checks that the backend's store record names user 2
 * and that the shop manager, reopened through open, lists the shop.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.view.MessageDialog;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J47: a signed-in user claims a shop from its page; an ownerless shop is granted and shows in their shop manager. */
@RunWith(RobolectricTestRunner.class)
public class TakeStoreOwnershipActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void claimsAnOwnerlessShopThatThenShowsInMyShops() throws Exception {
        ShopManagerActivityTest.signIn(2, false);
        Activity detail = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ViewShopDetailActivity.class).putExtra("storeId", 4));
        Screens.await(() -> Screens.texts(detail).contains("Túi Xinh"));
        detail.findViewById(R.id.tv_request_owner).performClick();
        Activity claim = Screens.launch(shadowOf(detail).getNextStartedActivity());
        assertTrue(Screens.texts(claim).contains("Túi Xinh"));

        claim.findViewById(R.id.btn_take_ownership).performClick();
        // Waits for the dialog itself, not only its type, so its message and button can be read.
        MessageDialog granted = (MessageDialog) Screens.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Bạn đã trở thành chủ cửa hàng", shadowOf(granted).getMessage().toString());
        granted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(claim::isFinishing);
        assertEquals(2, backend.get().find("stores", "id", "4").get("userId").getAsInt());

        Activity manager = ShopManagerActivityTest.open(2, false);
        assertTrue(Screens.texts(manager).contains("Túi Xinh"));
    }
}
