/*
 * Tests the broadcaster screen LiveStreamActivity together with ViewLiveStreamActivity viewers,
 * all against one backend. Each test signs in as user 1 with the super and admin flags set and
 * camera and audio permissions granted. A broadcast is opened either from the shop form that
 * ShopperActivityTest.editShop builds or directly through goLive. The tv_view_count label is
 * polled with Screens.await as viewers come and go. Leaving a screen is mimicked by driving
 * controllers through pause, stop and destroy.
 */
package com.valtatec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ss.fashion.activity.ShopperActivityTest;
import com.ss.fashion.activity.ViewLiveStreamActivity;
import com.ss.fashion.activity.ViewLiveStreamActivityTest;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J48: a shop owner goes live from the shop's form; viewers join and leave; the stop button ends it. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Before
    public void signInAsOwner() {
        // Signs in through prefs alone; no sign-in request is sent to the backend.
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 1);
        SharedPrefs.putString("userToken", "seed-1");
        SharedPrefs.putBoolean("superUser", true);
        SharedPrefs.putBoolean("adminUser", true);
        // Granted before any screen starts, so no permission request has to be answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    @Test
    public void ownerGoesLiveCountsViewersAndStops() throws Exception {
        // The live_stream button on shop 1's form must start the broadcaster with the shop's id
        // and name as extras.
        Activity shopper = ShopperActivityTest.editShop(1, true, "Hoa Mai Boutique");
        shopper.findViewById(R.id.live_stream).performClick();
        Intent next = shadowOf(shopper).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("store_id", 0));
        assertEquals("Hoa Mai Boutique", next.getStringExtra("storeName"));

        // Builds the started intent into the broadcaster by hand, because Robolectric does not run
        // a started activity on its own.
        ActivityController<LiveStreamActivity> live = Robolectric.buildActivity(LiveStreamActivity.class, next).setup();
        TextView count = live.get().findViewById(R.id.tv_view_count);
        // The broadcast counts as live once the loading view is gone and
        // ViewLiveStreamActivityTest.isLive answers true for shop 1.
        Screens.await(() -> live.get().findViewById(R.id.ll_loading).getVisibility() == View.GONE && ViewLiveStreamActivityTest.isLive(1));

        // One viewer raises the count to 1, and destroying that viewer brings it back to 0.
        ActivityController<ViewLiveStreamActivity> viewer = watch(1);
        Screens.await(() -> "1".equals(count.getText().toString()));
        viewer.pause().stop().destroy();
        Screens.await(() -> "0".equals(count.getText().toString()));

        // A new viewer joins after the first has left, so the count must climb again from 0 to 1.
        ActivityController<ViewLiveStreamActivity> late = watch(1);
        Screens.await(() -> "1".equals(count.getText().toString()));
        Screens.show(live.get());
        // The stop button finishes the broadcaster at once; the controller is then torn down by
        // hand.
        live.get().findViewById(R.id.btn_stop_live_stream).performClick();
        assertTrue(live.get().isFinishing());
        live.pause().stop().destroy();
        // The viewer still open must then show the live_stream_ended message in an alert.
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && late.get().getString(R.string.live_stream_ended)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void aSecondBroadcastOfALiveShopIsRejectedAndTheShopHidesItsLiveButton() throws Exception {
        // A first broadcaster has already made shop 1 live before the form is opened.
        goLive(1);
        Activity shopper = ShopperActivityTest.editShop(1, true, "Hoa Mai Boutique");
        shopper.findViewById(R.id.live_stream).performClick();
        Intent next = shadowOf(shopper).getNextStartedActivity();
        ActivityController<LiveStreamActivity> second = Robolectric.buildActivity(LiveStreamActivity.class, next).setup();

        // The second broadcaster must show the live_stream_reject message.
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shopper.getString(R.string.live_stream_reject)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click work before the finish and the result are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().isFinishing());
        // The rejected broadcaster finishes with RESULT_OK and without killing the process. Its
        // result intent is then handed back to the shop form, which must hide its live button.
        assertEquals(Activity.RESULT_OK, shadowOf(second.get()).getResultCode());
        second.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        shadowOf(shopper).receiveResult(next, Activity.RESULT_OK, shadowOf(second.get()).getResultIntent());
        assertEquals(View.GONE, shopper.findViewById(R.id.live_stream).getVisibility());
    }

    @Test
    public void viewerCountFollowsTheViewersAndNeverGoesBelowZero() throws Exception {
        ActivityController<LiveStreamActivity> live = goLive(1);
        TextView count = live.get().findViewById(R.id.tv_view_count);
        ActivityController<ViewLiveStreamActivity> viewer = watch(1);
        Screens.await(() -> "1".equals(count.getText().toString()));

        // Off the air and back: the viewer was disconnected meanwhile, and leaving after that counts no more.
        live.pause().resume();
        // Pausing and resuming the broadcaster drops its viewer, so the count reads 0 while the
        // viewer activity is still alive.
        Screens.await(() -> "0".equals(count.getText().toString()));
        // This destroy must not count a second time. If it did, the count would read -1, the next
        // viewer would bring it only to 0, and the await for 1 would fail.
        viewer.pause().stop().destroy();
        watch(1);
        Screens.await(() -> "1".equals(count.getText().toString()));
    }

    /**
     * Starts a broadcaster for storeId from an intent without the shop form, then waits, as the
     * first test does, until it is live.
     */
    private ActivityController<LiveStreamActivity> goLive(int storeId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamActivity.class)
                .putExtra("store_id", storeId).putExtra("storeName", "Hoa Mai Boutique");
        ActivityController<LiveStreamActivity> live = Robolectric.buildActivity(LiveStreamActivity.class, intent).setup();
        Screens.await(() -> live.get().findViewById(R.id.ll_loading).getVisibility() == View.GONE && ViewLiveStreamActivityTest.isLive(storeId));
        return live;
    }

    /**
     * Builds a viewer through resume without waiting; callers await the count change themselves.
     */
    private ActivityController<ViewLiveStreamActivity> watch(int storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewLiveStreamActivity.class)
                .putExtra("store_id", storeId).putExtra("storeName", "Hoa Mai Boutique");
        return Robolectric.buildActivity(ViewLiveStreamActivity.class, intent).setup();
    }
}
