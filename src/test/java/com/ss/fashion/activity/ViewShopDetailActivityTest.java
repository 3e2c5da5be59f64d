/*
 * Robolectric tests that drive the detail screen of shop 1 against the rule's in-memory
 * collections, then check both what the screen shows and the rows it writes back. Each test puts
 * "isLogin" and "userid" into SharedPrefs before launching, so the screen starts as user 2, signed
 * in or out. The helper open waits for the shop's name to appear, so later taps act on loaded
 * data. Taps are checked through started, which drains the started-activity queue. Because of
 * that, each call must follow the tap it checks. Stored reactions are read straight from the
 * "storeReactions" collection.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.valtatec.LoginActivity;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: a shop's detail, its reactions, comments, products, map, report, call, chat and claim. */
@RunWith(RobolectricTestRunner.class)
public class ViewShopDetailActivityTest {

    /**
     * Gives each test its own backend data. The test can edit that data before launching and read
     * it after the screen has written to it.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void shopShowsItselfAndTakesReactionsAndAReply() throws Exception {
        // Five products, the one with a video last: it moves to the first cell, one is left out.
        backend.get().find("products", "id", "1").addProperty("position", 5);
        // Two more products bring the shop to five. The grid later shows a "+1" cell for the one
        // it leaves out.
        for (int i = 0; i < 2; i++) {
            // The deep copy lets the id change without altering product 2's own row.
            JsonObject copy = backend.get().find("products", "id", "2").deepCopy();
            copy.addProperty("id", 100 + i);
            backend.get().collection("products").add(copy);
        }
        // Signed in as user 2, so reaction, comment and call rows are written with userId 2.
        Activity screen = open(true);
        List<String> texts = Screens.texts(screen);
        // These texts come from shop 1's row and its current offer, so the asserts show the detail
        // data arrived.
        assertTrue(texts.contains("12 Lê Lợi, Quận 1"));
        assertTrue(texts.contains("Giảm 20% toàn bộ váy đầm"));
        assertTrue(texts.contains("20%"));

        // User 2 likes the shop and has it among the favourites: both are taken back.
        Screens.await(() -> screen.findViewById(R.id.tv_favorite).isSelected());
        // The favourite starts selected, so this tap takes it back. The dislike tap then also
        // clears the stored like.
        screen.findViewById(R.id.tv_favorite).performClick();
        screen.findViewById(R.id.tv_dislike).performClick();
        // The writes land later, so the test polls the stored row. Both flags are checked in one
        // condition because they may arrive in either order.
        Screens.await(() -> reaction(1, 2).get("dislike").getAsBoolean() && !reaction(1, 2).get("favorite").getAsBoolean());
        assertFalse(reaction(1, 2).get("like").getAsBoolean());
        // The push topic is the shop id followed by "_favorite_users". Taking the favourite back
        // also drops the subscription.
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("1_favorite_users"));
        // A second tap on the favourite stores it again and subscribes to the topic again.
        screen.findViewById(R.id.tv_favorite).performClick();
        Screens.await(() -> reaction(1, 2).get("favorite").getAsBoolean());
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("1_favorite_users"));

        RecyclerView comments = screen.findViewById(R.id.lv_comments);
        // The comment list fills only after its answer arrives, so row 0 can't be found before the
        // adapter exists.
        Screens.await(() -> comments.getAdapter() != null);
        // Reply starts the comment input for a result. Its intent is launched here as a separate
        // activity.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_reply).performClick();
        Intent write = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity input = Screens.launch(write);
        ((EditText) input.findViewById(R.id.edt_comment)).setText("Thứ bảy có mở cửa không?");
        input.findViewById(R.id.iv_submit_comment).performClick();
        // Robolectric does not pass results between activities on its own. Without handing this
        // one back, the detail screen would never reload its comments.
        shadowOf(screen).receiveResult(write, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        Screens.await(() -> Screens.texts(screen).contains("Thứ bảy có mở cửa không?"));
        // The reply is stored under the comment it answers. This shows the first comment listed is
        // feedback 3.
        assertEquals(3, backend.get().find("feedbacks", "content", "Thứ bảy có mở cửa không?").get("parentId").getAsInt());

        // The product grid: the first cell plays the shop's video, "more" opens all products.
        RecyclerView products = screen.findViewById(R.id.rv_all_product_in_store);
        // Waits until cell 0 is laid out as well, since an adapter alone gives no view holder yet.
        Screens.await(() -> products.getAdapter() != null && products.findViewHolderForAdapterPosition(0) != null);
        assertTrue(Screens.texts(screen).contains("+1"));
        // The first cell holds the product with the video. Tapping its image opens the video URL
        // with ACTION_VIEW rather than a product screen.
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_product_image).performClick();
        Intent video = started(screen);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().endsWith("_vay-hoa-nhi.mp4"));
        // The "more" link passes the shop id under "store_id".
        screen.findViewById(R.id.tv_more_product).performClick();
        Intent all = started(screen);
        assertEquals(AllProductActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(1, all.getIntExtra("store_id", 0));

        // The map helper returns only once a marker exists, so the shop's position has been
        // placed.
        GoogleMap map = map(screen);
        assertEquals(10.7769, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // A click at the shop's coordinates opens the map screen. The longitude travels as the
        // string extra "long", not as a double.
        map.click(new LatLng(10.7769, 106.7009));
        Intent place = started(screen);
        assertEquals(ShopMapActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("Hoa Mai Boutique", place.getStringExtra("ShopName"));
        assertEquals("106.7009", place.getStringExtra("long"));
    }

    @Test
    public void shopIsReportedCalledChattedWithAndClaimed() throws Exception {
        // Signed in, so report, call, chat and claim all act directly instead of asking for
        // sign-in.
        Activity screen = open(true);

        screen.findViewById(R.id.tv_report_store).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> backend.get().find("reports", "content", "Thông tin cửa hàng không đúng") != null);

        // Calling opens a "tel:" URI for the shop's phone number.
        screen.findViewById(R.id.tv_call).performClick();
        assertEquals("tel:0901234567", started(screen).getDataString());
        // An off-hook phone-state broadcast with the shop's number stands for the call starting.
        // Only after it does the screen store a row in "calls".
        screen.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0901234567"));
        Screens.await(() -> backend.get().find("calls", "phoneNumber", "0901234567") != null);
        // The call row is stored for user 2, the user set in SharedPrefs.
        assertEquals(2, backend.get().find("calls", "phoneNumber", "0901234567").get("userId").getAsInt());

        screen.findViewById(R.id.tv_chat).performClick();
        // The chat screen starts only after a later answer, so started is polled instead of read
        // once.
        Intent chat = Screens.await(() -> started(screen));
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation id arrives as a string extra and is matched against the stored
        // conversation's id.
        JsonObject conversation = backend.get().find("conversations", "id", chat.getStringExtra("conversationId"));
        assertEquals(1, conversation.get("storeId").getAsInt());
        assertEquals(2, conversation.get("userId").getAsInt());

        // While signed in, claiming goes straight to the ownership screen with the shop's id and
        // name.
        screen.findViewById(R.id.tv_request_owner).performClick();
        Intent claim = started(screen);
        assertEquals(TakeStoreOwnershipActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(1, claim.getIntExtra("storeId", 0));
        assertEquals("Hoa Mai Boutique", claim.getStringExtra("storeName"));
    }

    @Test
    public void claimingSignedOutSignsInFirst() throws Exception {
        // Signed out ("NULL"), claiming must go through LoginActivity instead.
        Activity screen = open(false);
        screen.findViewById(R.id.tv_request_owner).performClick();
        Intent login = started(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries redirectScreen 2 along with the shop id.
        assertEquals(2, login.getIntExtra("redirectScreen", 0));
        assertEquals(1, login.getIntExtra("storeId", 0));
    }

    @Test
    public void aShopThatIsGoneAnswersNoTapThatNeedsIt() throws Exception {
        // User 2 is signed in, but shop 99 has no row, so the detail answer holds no shop.
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ViewShopDetailActivity.class)
                .putExtra("storeId", 99));
        // Waits for the loading dialog to close, so the taps below come after the failed load.
        Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Call, report, favourite and claim each need shop data. None of them may start a screen.
        for (int id : new int[]{R.id.tv_call, R.id.tv_report_store, R.id.tv_favorite, R.id.tv_request_owner}) {
            screen.findViewById(id).performClick();
        }
        // started returns null only once the queue holds no screen or URI intent at all.
        assertNull(started(screen));
    }

    private static GoogleMap map(Activity screen) throws Exception {
        // A one-slot array lets the callback set a value that the lambda below can read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(ready -> map[0] = ready);
        // Returns null while the map isn't ready or has no markers, so await keeps polling.
        return Screens.await(() -> map[0] != null && !map[0].getMarkers().isEmpty() ? map[0] : null);
    }

    /** The screen the activity started last (permission requests left aside). */
    private static Intent started(Activity activity) {
        // Each pass removes one intent from the queue, so intents skipped here are gone for later
        // calls.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents with neither a component nor data are passed over. These are the permission
            // requests.
            if (next.getComponent() != null || next.getData() != null) return next;
        }
        return null;
    }

    /**
     * Linear scan of all reactions. Returns the first row for this shop and user, or null if none
     * has been stored yet.
     */
    private JsonObject reaction(int storeId, int userId) {
        for (JsonElement e : backend.get().collection("storeReactions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("storeId").getAsInt() == storeId && r.get("userId").getAsInt() == userId) return r;
        }
        return null;
    }

    /** Shop 1 "Hoa Mai Boutique" as a shop list opens it, for user 2 (signed in or out). */
    private Activity open(boolean signedIn) throws Exception {
        // Any value other than "YES" is written as "NULL", which the signed-out test relies on.
        SharedPrefs.putString("isLogin", signedIn ? "YES" : "NULL");
        SharedPrefs.putInt("userid", 2);
        // Opens the screen with the extras a shop list supplies: the shop id and a header colour.
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ViewShopDetailActivity.class)
                .putExtra("storeId", 1).putExtra("headerColor", "#AD1457"));
        // Waits for the shop's name to appear, which shows the detail answer has been applied.
        Screens.await(() -> Screens.texts(screen).contains("Hoa Mai Boutique"));
        Screens.show(screen);
        return screen;
    }
}
