/*
 * Runs the broadcaster and the viewer in one test process: goLive builds LiveStreamActivity for a
 * shop and waits until the stream server, asked over HTTP by isLive, reports the shop live. The
 * shop page's live badge gets a click listener only while that holds, and it rereads the state on
 * resume, so the tests pause and resume the page after each change. The viewer count on the
 * broadcaster's screen rises when a viewer joins and falls when it is destroyed. The animation
 * switch set before each test is undone after it.
 */
package com.ss.fashion.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;
import com.valtatec.LiveStreamActivity;
import com.valtatec.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J49: the live badge on a shop's page while the shop is live, and watching its stream. */
@RunWith(RobolectricTestRunner.class)
public class ViewLiveStreamActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Before
    public void signInWithPermissions() {
        // The live badge blinks with two animations that start each other: Robolectric's own
        // animation runner would keep the looper busy for ever; Android's runs as the view draws.
        ShadowView.setUseRealViewAnimations(true);
        // A plain signed-in session for user 2, without the admin keys that signIn also writes.
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
        SharedPrefs.putString("userToken", "seed-2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    @After
    public void restoreAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void badgeOfALiveShopOpensItsStreamAndLeavingLowersTheCount() throws Exception {
        // Store 1 is live before its page opens, so the badge's listener appears on the first
        // load.
        ActivityController<LiveStreamActivity> live = goLive(1);
        TextView count = live.get().findViewById(R.id.tv_view_count);
        Activity shop = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ViewShopDetailActivity.class)
                .putExtra("storeId", 1));
        View badge = shop.findViewById(R.id.tv_view_live_stream);
        Screens.await(badge::hasOnClickListeners);
        badge.performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        // The badge passes the shop id as store_id, the same extra goLive gives the broadcaster.
        assertEquals(1, next.getIntExtra("store_id", 0));

        // Built with a controller rather than Screens.launch, so the test can drive pause, stop
        // and destroy itself.
        ActivityController<ViewLiveStreamActivity> viewer = Robolectric.buildActivity(ViewLiveStreamActivity.class, next).setup();
        Screens.await(() -> viewer.get().findViewById(R.id.ll_live_loading).getVisibility() == View.GONE);
        assertTrue(Screens.texts(viewer.get()).contains("Hoa Mai Boutique"));
        // The count field belongs to the broadcaster's screen; one viewer has joined.
        Screens.await(() -> "1".equals(count.getText().toString()));
        Screens.show(viewer.get());

        viewer.get().findViewById(R.id.btn_close_live_stream).performClick();
        // Closing only finishes the activity; the count drops after the lifecycle is driven to
        // destroy below.
        assertTrue(viewer.get().isFinishing());
        viewer.pause().stop().destroy();
        Screens.await(() -> "0".equals(count.getText().toString()));
    }

    @Test
    public void badgeFollowsTheLiveStateOnAndOff() throws Exception {
        ActivityController<ViewShopDetailActivity> shop = Robolectric.buildActivity(ViewShopDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewShopDetailActivity.class).putExtra("storeId", 2)).setup();
        View badge = shop.get().findViewById(R.id.tv_view_live_stream);
        // Store 2's badge shows before the shop goes live, but without a click listener.
        Screens.await(() -> badge.getVisibility() == View.VISIBLE);
        assertFalse(badge.hasOnClickListeners());

        ActivityController<LiveStreamActivity> live = goLive(2);
        // Pausing and resuming makes the page check the live state again.
        shop.pause().resume();
        Screens.await(badge::hasOnClickListeners);

        live.pause().stop().destroy();
        // Destroying the broadcaster takes the shop off the air; waiting on the server keeps the
        // resume below from reading the old state.
        Screens.await(() -> !isLive(2));
        shop.pause().resume();
        Screens.await(() -> !badge.hasOnClickListeners());
    }

    private ActivityController<LiveStreamActivity> goLive(int storeId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamActivity.class)
                .putExtra("store_id", storeId).putExtra("storeName", "Hoa Mai Boutique");
        ActivityController<LiveStreamActivity> live = Robolectric.buildActivity(LiveStreamActivity.class, intent).setup();
        Screens.await(() -> isLive(storeId));
        return live;
    }

    /** What the stream server holds: the shop is on the air. */
    public static boolean isLive(int storeId) throws Exception {
        // The URL is NetworkConfig.concatStrings with these arguments, followed by the store id.
        HttpURLConnection connection = (HttpURLConnection) new URL(NetworkConfig.concatStrings(111, 220) + storeId).openConnection();
        // Only a body of exactly true counts as live; a failed request throws instead of returning
        // false, and try-with-resources closes the stream.
        try (InputStream in = connection.getInputStream()) {
            return "true".equals(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
