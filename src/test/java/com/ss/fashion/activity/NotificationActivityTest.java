package com.ss.fashion.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.valtatec.LoadingActivity;
import com.valtatec.R;
import com.valtatec.ViewOderDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36: the user's notifications, opening one, deleting one, and a push raising the count. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Each test gets its own backend data, so deletions and added notifications don't carry over.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * Runs before each test, so every screen opens as user 2 signed in.
     */
    @Before
    public void signIn() {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
    }

    @Test
    public void tapMarksReadAndOpensTheOrderAndSwipeDeleteRemoves() throws Exception {
        // Sets the unread count to 2, so one read can be seen as a change to 1.
        SharedPrefs.putInt("NOTIFICATION_COUNT", 2);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // User 2 has three seeded notifications.
        RecyclerView list = rows(screen, 3);
        assertTrue(Screens.texts(screen).contains("Đơn hàng của bạn đã hoàn tất. Cảm ơn bạn đã mua sắm!"));

        // newest first: the order notification (id 1, unread) is the third row
        tap(list, 2, R.id.front);
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewOderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order row opens that order's detail as a buyer, so isShopper is false.
        assertEquals(2, order.getIntExtra("oderId", 0));
        assertFalse(order.getBooleanExtra("isShopper", true));
        // Reading one unread row lowers the count from 2 to 1.
        assertEquals(1, SharedPrefs.getInt("NOTIFICATION_COUNT", 0));
        // The read mark is sent to the backend in the background, so the test waits for it.
        Screens.await(() -> backend.get().find("notifications", "id", "1").get("isRead").getAsBoolean());

        // Deletes row 0, which is notification 3, the newest.
        tap(list, 0, R.id.iv_delete_notification);
        // Passes only when the backend record is gone and the adapter has dropped the row.
        Screens.await(() -> backend.get().find("notifications", "id", "3") == null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void eachKindOpensItsScreenAndTheCountNeverGoesBelowZero() throws Exception {
        // Adds a copy of notification 3 as id 9 with a link, so it becomes the newest of four
        // rows.
        JsonObject advert = backend.get().find("notifications", "id", "3").deepCopy();
        advert.addProperty("id", 9);
        advert.addProperty("advertisingUrl", "https://shop.example/sale");
        backend.get().collection("notifications").add(advert);
        // Starts the count at 0 so that further taps can be seen not to push it below zero.
        SharedPrefs.putInt("NOTIFICATION_COUNT", 0);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = rows(screen, 4);

        // A row with an advertising URL opens it in the web page screen.
        tap(list, 0, R.id.front);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://shop.example/sale", link.getStringExtra("URL"));

        // Row 1, notification 3, opens the shop with id 2.
        tap(list, 1, R.id.front);
        Intent shop = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("storeId", 0));

        // Row 2 opens product 1.
        tap(list, 2, R.id.front);
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(1, product.getIntExtra("PRODUCT_ID", 0));
        // Reads with a default of -1, so a missing key would fail instead of passing as 0.
        assertEquals(0, SharedPrefs.getInt("NOTIFICATION_COUNT", -1));
    }

    @Test
    public void aPushRaisesTheCountRefreshesTheOpenListAndShowsANotificationThatOpensTheApp() throws Exception {
        // the start registers this install for pushes and the home screen sends its token
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Screens.await(() -> !SharedPrefs.getString("regId", "").isEmpty());
        // Moves the clock 2 seconds so the loading screen's delayed start of the next screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The home screen is opened from the Intent that the loading screen started.
        Activity home = Screens.launch(Screens.await(() -> shadowOf(loading).getNextStartedActivity()));
        String regId = SharedPrefs.getString("regId", "");
        // The home screen sends the token to the backend, where it is stored as user 2's
        // deviceToken.
        Screens.await(() -> regId.equals(backend.get().find("users", "id", "2").get("deviceToken").getAsString()));

        // a shop sends its sale to its customers: the open home screen's badge counts it
        sale(1, "Giảm 30% cả tuần");
        TextView badge = home.findViewById(R.id.txtCount);
        // The badge must both show and read 1 after one push.
        Screens.await(() -> badge.isShown() && "1".equals(badge.getText().toString()));

        home.findViewById(R.id.notification_icon).performClick();
        // The icon's started Intent is launched so the list opens exactly as the home screen
        // asked.
        Activity screen = Screens.launch(shadowOf(home).getNextStartedActivity());
        // 4 rows are the 3 seeded notifications plus the first sale.
        RecyclerView list = rows(screen, 4);
        sale(5, "Mua 1 tặng 1");
        // The second push reaches the list that is already open, which grows to 5 rows.
        Screens.await(() -> list.getAdapter().getItemCount() == 5 && Screens.texts(screen).contains("Mua 1 tặng 1"));
        // Two pushes give a count of 2.
        assertEquals(2, SharedPrefs.getInt("NOTIFICATION_COUNT", 0));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> shops = new HashSet<>();
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(open.getStringExtra("title").startsWith("Khuyến mãi"));
            // The storeId extra is kept as a string, so the two pushes give the set {"1", "5"}.
            shops.add(open.getStringExtra("storeId"));
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "5")), shops);
    }

    /**
     * Sends a shop's sale through the app's own request queue and blocks until the backend
     * answers.
     */
    private static void sale(int storeId, String content) throws Exception {
        JsonObject sale = new JsonObject();
        sale.addProperty("storeId", storeId);
        sale.addProperty("content", content);
        StandInBackend.Reply<CommonModel> reply = new StandInBackend.Reply<>();
        // One Reply acts as both listeners, and await() waits for its answer.
        RequestManager.getInstance().add(new JsonRequest<>(NetworkConfig.getPrefixedString(256), sale.toString(), CommonModel.class, reply, reply));
        reply.await();
    }

    private static RecyclerView rows(Activity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(R.id.rv_notification_list);
        // Requires both the adapter count and the number of children to match, so all rows are
        // bound before a tap looks up their holders.
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static void tap(RecyclerView list, int position, int viewId) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // given position must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        // Idles the main looper so the click's effects are done before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
