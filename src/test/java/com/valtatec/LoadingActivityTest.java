/*
 * Starts LoadingActivity under different prefs, launch extras and app configs, and checks where it
 * routes. start follows the launch to the next screen and draws it. route only answers the intent
 * that was started. withConfig serves a single configAndroid from its own HTTP server so the
 * update dialog can be tested against version ranges.
 */
package com.valtatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the application, then the launcher LoadingActivity, which routes itself to the
 * next screen; that screen's texts are printed and a PNG of it saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();


    @Test
    public void newUserIsRoutedToIntro() throws Exception {
        // The rule's fresh prefs carry no sign-in flags, so the first screen is the intro.
        assertTrue(start() instanceof IntroActivity);
    }

    @Test
    public void signedInUserIsRoutedToHomeShowingTheCategories() throws Exception {
        // Prefs alone mark user 2 as signed in, and Home then loads its categories from the
        // backend.
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
        Activity home = start();

        assertTrue(home instanceof HomeActivity);
        // Waits until the category text is shown, which needs the backend's answer to be rendered.
        Screens.await(() -> Screens.texts(home).contains("Thời trang nữ"));
        Screens.show(home);
    }

    @Test
    public void tempUserAndNetworkErrorGoHomeHandingOnPushExtrasWithATitle() throws Exception {
        // A temp user launched with title and type extras goes Home, and the launch extras are
        // handed on in the DATA_PUSHFIREBASE bundle.
        SharedPrefs.putString("isLoginAsTempUser", "YES");
        Intent home = route(new Intent().putExtra("title", "Khuyến mãi").putExtra("type", "voucher"));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("voucher", home.getBundleExtra("DATA_PUSHFIREBASE").getString("type"));
        // Routing has also stored the system config and the app config from the backend in prefs.
        assertTrue(SharedPrefs.getString("systemConfig", "").contains("hotro@cuahang.example"));
        assertTrue(SharedPrefs.getString("CONFIGDATA", "").contains("\"maxVersion\":40"));

        // The temp flag is turned off and the base url is pointed at port 1 on the loopback host,
        // so requests fail; routing must still go Home.
        SharedPrefs.putString("isLoginAsTempUser", "NULL");
        NetworkConfig.baseUrl = "http://127.0.0.1:1/api/";
        home = route(new Intent().putExtra("title", "Đơn hàng"));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A title is enough for the extras to be handed on.
        assertEquals("Đơn hàng", home.getBundleExtra("DATA_PUSHFIREBASE").getString("title"));

        // Without a title the bundle is left off, even though a type is given.
        home = route(new Intent().putExtra("type", "chat"));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(home.getBundleExtra("DATA_PUSHFIREBASE"));
    }

    @Test
    public void updateDialogOpensTheStoreListing() throws Exception {
        // The range 40 to 44 holds 44, and forceUpdate is set, so a dialog is expected.
        LoadingActivity loading = withConfig("{\"forceUpdate\":1,\"minVersion\":40,\"maxVersion\":44,"
                + "\"title\":\"Cập nhật\",\"message\":\"Bản mới\",\"storeUrl\":\"com.valtatec\"}");
        // getLatestDialog stays null until the dialog appears, so await polls for it.
        AlertDialog dialog = (AlertDialog) Screens.await(ShadowDialog::getLatestDialog);
        assertTrue(dialog.isShowing());
        // The positive button must open an ACTION_VIEW intent on the store details uri built from
        // storeUrl.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = Screens.await(() -> shadowOf(loading).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valtatec", store.getDataString());
    }

    @Test
    public void updateDialogOnlyWhenTheRangeHolds44() throws Exception {
        // The ranges 30–43, 45–50 and 1–40 all leave out 44, so none of these three starts shows a
        // dialog, whichever update flags are set.
        withConfig("{\"forceUpdate\":1,\"suggestUpdate\":1,\"minVersion\":30,\"maxVersion\":43,\"title\":\"a\"}");
        withConfig("{\"forceUpdate\":1,\"minVersion\":45,\"maxVersion\":50,\"title\":\"b\"}");
        withConfig("{\"suggestUpdate\":1,\"minVersion\":1,\"maxVersion\":40,\"title\":\"c\"}");
        assertNull(ShadowDialog.getLatestDialog());

        // A range of exactly 44 to 44 holds it, so suggestUpdate on its own shows a dialog.
        withConfig("{\"suggestUpdate\":1,\"minVersion\":44,\"maxVersion\":44,\"title\":\"d\"}");
        AlertDialog suggested = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(suggested.isShowing());
        // The suggested update must also offer a negative button that is shown.
        assertTrue(suggested.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    /** Starts the loading screen with an app config served from an outside config host; waits for it to be stored. */
    private LoadingActivity withConfig(String configAndroid) throws Exception {
        // The server answers every path with this one body, which wraps the given config under
        // configAndroid.
        byte[] json = ("{\"configAndroid\":" + configAndroid + "}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, and the port actually bound is read back for
        // the url.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        host.start();
        try {
            System.setProperty("faby.configUrl", "http://127.0.0.1:" + host.getAddress().getPort() + "/config.json");
            // Cleared first so the await below only sees the config this call serves; earlier
            // calls in the same test left theirs stored.
            SharedPrefs.putString("CONFIGDATA", "");
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // Once the config is stored the server is no longer needed, and finally stops it, even
            // after a timeout.
            Screens.await(() -> !SharedPrefs.getStringOrDefault("CONFIGDATA").isEmpty());
            return loading;
        } finally {
            // A delay of 0 stops the server at once, without waiting for exchanges still running.
            host.stop(0);
        }
    }

    /** Starts the loading screen with the given launch extras and answers the screen it routes to. */
    private Intent route(Intent launch) throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // Advances the main looper's clock by 2 s, running tasks posted with delays up to that
        // point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Keeps idling until the screen starts its next activity, then answers that intent.
        return Screens.await(() -> shadowOf(loading).getNextStartedActivity());
    }

    private Activity start() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = Screens.await(() -> shadowOf(loading).getNextStartedActivity());
        // Builds the next screen from the intent's component, since Robolectric does not start it
        // by itself.
        Activity screen = Screens.launch(next);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.show(screen);
        return screen;
    }
}
