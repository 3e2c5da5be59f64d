/*
 * Robolectric tests for the buyer's order history, the order detail screen in its buyer and shop
 * modes, the shop's order list and the shop's call log. Each test signs in as user 2 (buyer) or
 * user 1 (shop owner) through SharedPrefs only. It then launches a screen against StandInBackend
 * and waits for its asynchronous load. Status changes are checked in two places: in the backend's
 * stored order lines and in the row text. The paging tests add more rows than one page of 100 and
 * scroll to the end. The last test finishes each list before its first answer arrives.
 */
package com.valtatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.fashion.activity.ChatRoomActivity;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.DateUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28 a buyer's order history, J29 an order's detail and its status changes, J30 a shop's orders,
 * J31 a shop's call log. Seed: user 2 bought order 1 (lines 1 and 2, store 1 of user 1) and order 2.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivitiesTest {

    /**
     * A fresh StandInBackend for each test; orderLine and the paging tests change its collections
     * directly.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void orderHistoryListsTheBuyersOrdersAndARowOpensItsDetail() throws Exception {
        signIn(2);
        // as the account screen starts it
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        // Order codes appear only after the history's request is answered.
        Screens.await(() -> Screens.texts(history).contains("Mã đặt hàng: DH000001"));
        assertTrue(Screens.texts(history).contains("Mã đặt hàng: DH000002"));
        assertTrue(Screens.texts(history).contains("Tổng số sản phẩm: 3"));
        Screens.show(history);
        // getGlobalVisibleRect is true only when part of the view is on screen, so this checks
        // that the swipe row's foreground layer is not hidden.
        assertTrue(row(history, 1).findViewById(R.id.foreground).getGlobalVisibleRect(new Rect()));

        // Position 1 opens order 1, so the history lists order 2 ahead of order 1.
        row(history, 1).findViewById(R.id.foreground).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(ViewOderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("oderId", 0));
        // The default true makes the assertion fail when the extra is missing as well as when it
        // is true.
        assertFalse(detail.getBooleanExtra("isShopper", true));
    }

    @Test
    public void buyerSeesTheOrderLinesWithTheirStatusesAndNoActions() throws Exception {
        signIn(2);
        // Buyer mode: the store and user extras are 0 and unused by these assertions.
        Activity detail = Screens.launch(detailIntent(false, 0, 0));
        Screens.await(() -> Screens.texts(detail).contains("Đầm dạ hội đỏ"));
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.contains("Váy hoa nhí"));
        assertTrue(texts.contains("Chờ xử lý"));
        assertTrue(texts.contains("Đang xử lý"));
        assertTrue(texts.contains("Yêu cầu sản phẩm: Size M, màu đỏ"));
        // the seeded line of "Váy hoa nhí" (450,000, 20% off) is priced after its sale
        assertTrue(texts.contains("2 x 360,000 = 720,000 đ"));
        // In buyer mode a line offers no process button.
        assertEquals(View.GONE, row(detail, 0).findViewById(R.id.btn_process_order).getVisibility());
        Screens.show(detail);
    }

    @Test
    public void shopMovesALineOnAndMessagesTheBuyer() throws Exception {
        signIn(1);
        // Shop mode for store 1 with buyer 2, so the message button can open a conversation
        // between users 1 and 2.
        Activity detail = Screens.launch(detailIntent(true, 1, 2));
        Screens.await(() -> Screens.texts(detail).contains("Váy hoa nhí"));

        row(detail, 0).findViewById(R.id.btn_process_order).performClick();
        AlertDialog choices = Screens.await(ShadowAlertDialog::getLatestAlertDialog);
        // For a pending line the shop gets three choices, in this order.
        assertEquals(List.of("Đang xử lý", "Đã huỷ", "Từ chối"), items(choices));
        shadowOf(choices).clickOnItem(0);
        // Choosing "Đang xử lý" stores status 3 on the line; the row label updates only after the
        // answer, hence the second wait.
        Screens.await(() -> orderLine(1).get("status").getAsInt() == 3);
        Screens.await(() -> "Đang xử lý".equals(((TextView) row(detail, 0).findViewById(R.id.tv_status)).getText().toString()));

        row(detail, 0).findViewById(R.id.btn_mess_oder).performClick();
        // Opening the chat first needs the conversation from the backend, so the intent is
        // awaited.
        Intent chat = Screens.await(() -> shadowOf(detail).getNextStartedActivity());
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        JsonObject conversation = backend.get().find("conversations", "id", chat.getStringExtra("conversationId"));
        // Members may come in either order, so the regex accepts both [1,2] and [2,1].
        assertTrue(conversation.getAsJsonArray("members").toString().matches("\\[(1,2|2,1)]"));
    }

    @Test
    public void shopRejectsALineWithItsReasonAndFinishedLinesHaveNoProcessButton() throws Exception {
        signIn(1);
        orderLine(2).addProperty("status", 5);
        Activity detail = Screens.launch(detailIntent(true, 1, 2));
        Screens.await(() -> Screens.texts(detail).contains("Đầm dạ hội đỏ"));
        assertEquals(View.GONE, row(detail, 1).findViewById(R.id.btn_process_order).getVisibility());

        row(detail, 0).findViewById(R.id.btn_process_order).performClick();
        AlertDialog choices = Screens.await(ShadowAlertDialog::getLatestAlertDialog);
        // Item 2 is "Từ chối", which asks for a reason before anything is sent.
        shadowOf(choices).clickOnItem(2);
        // Compares with choices, because the choices dialog is still the latest until the reason
        // dialog opens.
        AlertDialog reason = Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != choices ? ShadowAlertDialog.getLatestAlertDialog() : null);
        ((EditText) shadowOf(reason).getView()).setText("Hết hàng size M");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Rejecting stores status 7 and the typed reason on the line; the row then shows the
        // reason and drops its button.
        Screens.await(() -> orderLine(1).get("status").getAsInt() == 7);
        assertEquals("Hết hàng size M", orderLine(1).get("rejectReason").getAsString());
        Screens.await(() -> Screens.texts(detail).contains("Lý do: Hết hàng size M"));
        assertEquals(View.GONE, row(detail, 0).findViewById(R.id.btn_process_order).getVisibility());
    }

    @Test
    public void shopOrdersByStatusCallAndMessageTheCustomerAndOpenTheDetail() throws Exception {
        signIn(1);
        // as the shop summary starts it for the pending orders of store 1
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShopperViewOderListActivity.class)
                .putExtra("isShopper", true).putExtra("orderStatus", 2).putExtra("storeId", 1);
        Activity list = Screens.launch(start);
        Screens.await(() -> Screens.texts(list).contains("Mã đặt hàng: DH000001"));
        assertTrue(Screens.texts(list).contains("Điện thoại: 0912345678"));
        Screens.show(list);

        row(list, 0).findViewById(R.id.buttonCall).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; nothing places the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0912345678", dial.getDataString());

        row(list, 0).findViewById(R.id.buttonMess).performClick();
        // Like the detail screen's message button, this waits for a conversation before starting
        // the chat.
        Intent chat = Screens.await(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());

        row(list, 0).findViewById(R.id.foreground).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        // The detail opened from the shop list carries the store and the buyer, 1 and 2, with
        // isShopper true.
        assertEquals(1, detail.getIntExtra("oderId", 0));
        assertEquals(1, detail.getIntExtra("storeId", 0));
        assertEquals(2, detail.getIntExtra("userId", 0));
        assertTrue(detail.getBooleanExtra("isShopper", false));
    }

    @Test
    public void bothOrderListsAskForTheNextPageAtTheirEnd() throws Exception {
        // 100 older orders of user 2, each with a pending line of store 1, past a page of 100
        for (int i = 0; i < 100; i++) {
            JsonObject order = backend.get().find("orders", "id", "1").deepCopy();
            order.addProperty("id", 100 + i);
            // Dates go down by 1 ms per copy, so every copy is older than the seed orders.
            order.addProperty("orderDate", 1700000000000L - i);
            backend.get().collection("orders").add(order);
            JsonObject line = orderLine(1).deepCopy();
            line.addProperty("id", 100 + i);
            line.addProperty("orderId", 100 + i);
            backend.get().collection("orderLines").add(line);
        }
        signIn(2);
        // 102 rows are the 100 copies plus seed orders 1 and 2, past a page of 100.
        scrollToTheEnd(Robolectric.buildActivity(OrderHistoryActivity.class).setup().get(), 102);
        signIn(1);
        // 101 rows are the 100 copies plus order 1, the seed's one pending order of store 1.
        scrollToTheEnd(Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ShopperViewOderListActivity.class)
                .putExtra("isShopper", true).putExtra("orderStatus", 2).putExtra("storeId", 1)), 101);
    }

    @Test
    public void callLogAsksForTheNextPageAtItsEnd() throws Exception {
        // 101 calls, one more than a page of 100.
        for (int i = 0; i < 101; i++) {
            JsonObject call = new JsonObject();
            call.addProperty("storeId", 1);
            call.addProperty("userId", 2);
            call.addProperty("callDate", 1700000000000L - i);
            backend.get().collection("calls").add(call);
        }
        signIn(1);
        scrollToTheEnd(Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CallHistoryActivity.class).putExtra("storeId", 1)), 101);
    }

    @Test
    public void callLogShowsTheCallsMadeToTheShop() throws Exception {
        signIn(2);
        // Route 289 records a call; the backend sets its callDate, which is read back for the
        // expected text.
        post("289", "{\"storeId\":1,\"userId\":2,\"phoneNumber\":\"0901234567\"}");
        // This reads the first call, so it relies on the seed holding no calls.
        long callDate = backend.get().collection("calls").get(0).getAsJsonObject().get("callDate").getAsLong();
        signIn(1);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CallHistoryActivity.class).putExtra("storeId", 1);
        Activity calls = Screens.launch(start);
        Screens.await(() -> Screens.texts(calls).contains("Minh Lê"));
        // The row shows the call date formatted as dd-MM-yyyy HH:mm.
        assertTrue(Screens.texts(calls).contains("Ngày : " + DateUtils.formatDate(callDate, "dd-MM-yyyy HH:mm")));
        Screens.show(calls);
    }

    @Test
    public void listsLeftBeforeTheirAnswerShowNoEmptyListAlert() throws Exception {
        signIn(1);
        // Each screen is paired with the first request it sends: its route's format filled with
        // the id, offset 0 and page size 100, plus status 4 for the shop list.
        Object[][] screens = {{CallHistoryActivity.class, String.format(NetworkConfig.getPrefixedString(300), 1, 0, 100)},
                {OrderHistoryActivity.class, String.format(NetworkConfig.getPrefixedString(295), 1, 0, 100)},
                {ShopperViewOderListActivity.class, String.format(NetworkConfig.getPrefixedString(297), 1, 4, 0, 100)}};
        for (Object[] screen : screens) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]).putExtra("storeId", 1).putExtra("orderStatus", 4);
            // create() only, then finish(), so the screen is gone before the backend answers.
            Robolectric.buildActivity(((Class<?>) screen[0]).asSubclass(Activity.class), start).create().get().finish();
            // After the answer has been served, no alert may have appeared for the finished
            // screen.
            StandInBackend.awaitAnswerTo((String) screen[1]);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    /**
     * Sets only the two keys the order screens read for the user.
     */
    private static void signIn(int userId) {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", userId);
    }

    /**
     * Every detail test opens order 1.
     */
    private static Intent detailIntent(boolean isShopper, int storeId, int userId) {
        return new Intent(RuntimeEnvironment.getApplication(), ViewOderDetailActivity.class)
                .putExtra("oderId", 1).putExtra("isShopper", isShopper).putExtra("storeId", storeId).putExtra("userId", userId);
    }

    private JsonObject orderLine(int id) {
        // The reject test changes a field on the returned object and expects the backend to serve
        // the change, so this is the stored line itself.
        return backend.get().find("orderLines", "id", String.valueOf(id));
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_items_list);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so a missing row
        // fails here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToTheEnd(Activity activity, int rows) throws Exception {
        Screens.scrollToTheEnd(activity.findViewById(R.id.rv_items_list), rows);
    }

    private static List<String> items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each dialog item is read as a string, in adapter order.
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    private static void post(String route, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NetworkConfig.baseUrl + route).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Fails unless the backend answers 200; the stream is then closed to release the
        // connection.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
