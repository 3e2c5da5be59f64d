/*
 * Robolectric tests for the cart screen and checkout, run as user 2 against StandInBackend. Lines
 * go into the cart the way the product screens add them, by POSTing to route 290. The tests then
 * build ShoppingCartActivity and wait for the total text. Each change is checked in three places:
 * the backend's cartLines, the totals shown and the cartCount pref. Checkout hands back RESULT_OK,
 * which makes the cart close itself.
 */
package com.valtatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26 the cart (lines from route 290, quantities, removal, total) and J27 checking it out. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * Runs before every test, so each cart belongs to user 2.
     */
    @Before
    public void signIn() {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
    }

    @Test
    public void cartShowsLinesAndTotalChangesQuantityAndRemovesALine() throws Exception {
        addToCart(1, "Size M");   // 450,000 on a 20% sale: 360,000
        addToCart(2, "");         // 1,200,000
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // 360,000 plus 1,200,000 gives 1,560,000.
        Screens.await(() -> Screens.texts(cart).contains("1,560,000 đ"));
        assertTrue(Screens.texts(cart).contains("Váy hoa nhí"));
        assertTrue(Screens.texts(cart).contains("1 x 360,000 = 360,000 đ"));

        // The plus button raises the first line to 2: 720,000 plus 1,200,000 gives 1,920,000, and
        // cartCount is the summed quantity, 3.
        row(cart, 0).findViewById(R.id.tv_plus).performClick();
        Screens.await(() -> line(1).get("quantity").getAsInt() == 2);
        assertTrue(Screens.texts(cart).contains("1,920,000 đ"));
        assertEquals(3, SharedPrefs.getInt("cartCount", -1));

        // Deleting the second line leaves only the first line's 720,000.
        row(cart, 1).findViewById(R.id.delete).performClick();
        Screens.await(() -> backend.get().collection("cartLines").size() == 1);
        Screens.await(() -> Screens.texts(cart).contains("720,000 đ"));
        assertFalse(Screens.texts(cart).contains("Đầm dạ hội đỏ"));
        Screens.show(cart);
    }

    @Test
    public void twoRowsDeletedOneAfterTheOtherBeforeAnAnswerGoBoth() throws Exception {
        addToCart(1, "");
        addToCart(2, "");
        addToCart(3, "");         // 320,000
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // 360,000 plus 1,200,000 plus 320,000 gives 1,880,000.
        Screens.await(() -> Screens.texts(cart).contains("1,880,000 đ"));
        row(cart, 0).findViewById(R.id.delete).performClick();
        // This click lands before the first delete is answered, and both deleted lines must go,
        // leaving only product 3.
        row(cart, 1).findViewById(R.id.delete).performClick();
        Screens.await(() -> backend.get().collection("cartLines").size() == 1);
        Screens.await(() -> Screens.texts(cart).contains("320,000 đ"));
        assertFalse(Screens.texts(cart).contains("Đầm dạ hội đỏ"));
        assertEquals(1, SharedPrefs.getInt("cartCount", -1));
    }

    @Test
    public void checkOutMakesAnOrderOfTheCartAndEmptiesIt() throws Exception {
        addToCart(1, "Size M");
        addToCart(2, "");
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        Screens.await(() -> Screens.texts(cart).contains("1,560,000 đ"));
        // Checkout starts the next screen, which is then launched from the recorded intent.
        cart.findViewById(R.id.tv_checkout).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        Activity checkOut = Screens.launch(next);

        type(checkOut, R.id.edt_shipping_name, "Lê Minh");
        type(checkOut, R.id.edt_shipping_address, "5 Hàng Bài, Hà Nội");
        type(checkOut, R.id.edt_shipping_phone_number, "0912345678");
        type(checkOut, R.id.edt_shipping_note, "Giao buổi sáng");
        checkOut.findViewById(R.id.tv_place_order).performClick();
        // Placing the order shows a success dialog; its button finishes the checkout screen.
        AlertDialog done = Screens.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Đặt hàng thành công", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(checkOut::isFinishing);

        JsonObject order = backend.get().find("orders", "address", "5 Hàng Bài, Hà Nội");
        assertEquals("Lê Minh", order.get("customerName").getAsString());
        assertEquals("0912345678", order.get("phoneNumber").getAsString());
        assertEquals("Giao buổi sáng", order.get("note").getAsString());
        // Counts the order lines of the new order: one for each of the two cart lines.
        int lines = 0;
        for (JsonElement line : backend.get().collection("orderLines")) {
            lines += line.getAsJsonObject().get("orderId").getAsInt() == order.get("id").getAsInt() ? 1 : 0;
        }
        assertEquals(2, lines);
        assertEquals(0, backend.get().collection("cartLines").size());
        assertEquals(0, SharedPrefs.getInt("cartCount", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(checkOut).getResultCode());

        // Passes the checkout result back to the cart, which finishes on RESULT_OK.
        shadowOf(cart).receiveResult(next, shadowOf(checkOut).getResultCode(), null);
        assertTrue(cart.isFinishing());
    }

    @Test
    public void quantityStopsAtZeroAndAnEmptyCartSaysSoAndCloses() throws Exception {
        addToCart(2, "");
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        Screens.await(() -> Screens.texts(cart).contains("1,200,000 đ"));
        View row = row(cart, 0);
        // Two minus clicks on a quantity of 1: the first gives 0, and the second leaves it at 0.
        row.findViewById(R.id.tv_minus).performClick();
        row.findViewById(R.id.tv_minus).performClick();
        assertEquals("0", ((android.widget.TextView) row.findViewById(R.id.tv_qty)).getText().toString());
        Screens.await(() -> line(2).get("quantity").getAsInt() == 0);
        // With quantity 0 the total reads "0 đ" and cartCount is 0.
        assertTrue(Screens.texts(cart).contains("0 đ"));
        assertEquals(0, SharedPrefs.getInt("cartCount", -1));

        // With the line removed in the backend, a new cart gets an empty answer and shows the
        // empty-cart alert.
        backend.get().collection("cartLines").remove(0);
        ShoppingCartActivity empty = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        AlertDialog alert = Screens.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Chưa có sản phẩm được thêm vào giỏ hàng", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(empty::isFinishing);
    }

    @Test
    public void aCartLeftBeforeItsAnswerShowsNoEmptyCartAlert() throws Exception {
        // create() only, then finish(), before the load of route 291 (user 2, offset 0, page 100)
        // is answered.
        Robolectric.buildActivity(ShoppingCartActivity.class).create().get().finish();
        StandInBackend.awaitAnswerTo(String.format(NetworkConfig.getPrefixedString(291), 2, 0, 100));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Adds a product to user 2's cart the way the product screens do: a POST to route 290. */
    private static void addToCart(int productId, String note) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NetworkConfig.baseUrl + "290").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The note is placed between quotes in the JSON body without escaping.
        String body = "{\"storeId\":0,\"productId\":" + productId + ",\"userId\":2,\"quantity\":1,\"note\":\"" + note + "\"}";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    private JsonObject line(int productId) {
        // Finds the cart line by product id, the same way the assertions read quantities.
        return backend.get().find("cartLines", "productId", String.valueOf(productId));
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_items_list);
        // Null for rows not laid out, which fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
