package com.ss.fashion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.valtatec.LoginActivity;
import com.valtatec.R;
import com.valtatec.ViewProduct360Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J22: a product's detail: photos, like, comments, cart with a note, video, 360 view, its shop. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

    /**
     * Gives each test its own backend data, so likes, comments and cart lines don't carry over.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void productShowsPhotosTakesALikeACommentAnOrderAndOpensItsMedia() throws Exception {
        Activity screen = open(true);

        RecyclerView photos = screen.findViewById(R.id.rv_product_images);
        // Tapping the first photo opens the viewer dialog, which counts from 1.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_image_container).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // "1/2" is the first of product 1's two photos.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.tv_image_order_number)).getText().toString());
        viewer.findViewById(R.id.iv_close).performClick();

        // User 2 likes this product already: the tap takes the like back.
        Screens.await(() -> screen.findViewById(R.id.tv_like).isSelected());
        screen.findViewById(R.id.tv_like).performClick();
        Screens.await(() -> !reaction(1, 2).get("like").getAsBoolean());
        // Taking the like back leaves the product's stored like count at 2.
        assertEquals(2, backend.get().find("products", "id", "1").get("productLike").getAsInt());

        // A new top-level comment with 4 stars.
        RecyclerView comments = screen.findViewById(R.id.lv_comments);
        // The last row of the comment list is the input row that opens the comment screen.
        comments.findViewHolderForAdapterPosition(comments.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.ll_input_item_container).performClick();
        // The comment screen is started for a result, so its Intent is read from the for-result
        // queue.
        Intent write = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity input = Screens.launch(write);
        ((EditText) input.findViewById(R.id.edt_comment)).setText("Váy đẹp, giao nhanh.");
        ((RatingBar) input.findViewById(R.id.user_rating_bar)).setRating(4);
        input.findViewById(R.id.iv_submit_comment).performClick();
        // Returns the comment screen's result to the product screen by hand, as the system would
        // when it closes.
        shadowOf(screen).receiveResult(write, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        Screens.await(() -> Screens.texts(screen).contains("Váy đẹp, giao nhanh."));
        JsonObject comment = backend.get().find("feedbacks", "content", "Váy đẹp, giao nhanh.");
        assertEquals(1, comment.get("productId").getAsInt());
        // A parent id of 0 marks a top-level comment and not a reply.
        assertEquals(0, comment.get("parentId").getAsInt());
        assertEquals(4.0, comment.get("rate").getAsDouble(), 0);

        // Into the cart with a note; a second time the dialog is left with "Thoát", which adds nothing.
        order(screen, "size S", DialogInterface.BUTTON_POSITIVE);
        // A positive button with a note adds one cart line that keeps the note.
        Screens.await(() -> backend.get().find("cartLines", "note", "size S") != null);
        // The negative button is pressed with an empty note, which adds nothing.
        order(screen, "", DialogInterface.BUTTON_NEGATIVE);
        // Gives any request that the cancelled dialog might have sent time to run before the
        // quantity is checked.
        Thread.sleep(300);
        Screens.await(() -> true);
        // The line keeps quantity 1, so leaving the dialog did not add to it.
        assertEquals(1, backend.get().find("cartLines", "note", "size S").get("quantity").getAsInt());

        screen.findViewById(R.id.tv_video).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        // Opens the video link for real and expects HTTP 200, so the link must point at something
        // that answers.
        assertEquals(200, ((HttpURLConnection) new URL(video.getDataString()).openConnection()).getResponseCode());
        screen.findViewById(R.id.tv_360).performClick();
        Intent view360 = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewProduct360Activity.class.getName(), view360.getComponent().getClassName());
        // The 360 screen gets the archive's file name as its FILE_ZIP_URL extra.
        assertEquals("vay-hoa-nhi-360.zip", view360.getStringExtra("FILE_ZIP_URL"));
        screen.findViewById(R.id.tv_goto_shop).performClick();
        // The shop button opens product 1's shop, store 1.
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("storeId", 0));
    }

    @Test
    public void aSaleWithoutASaleValueShowsTheRegularPrice() throws Exception {
        // Edits the seeded product before the screen opens, so the first load sees a sale value of
        // 0.
        backend.get().find("products", "id", "1").addProperty("saleValue", 0);
        Activity screen = open(true);
        // With a sale value of 0, the plain price of 450,000 is shown.
        assertEquals("450,000 đ", ((TextView) screen.findViewById(R.id.tv_product_price)).getText().toString());
    }

    @Test
    public void orderingSignedOutAsksToSignInFirst() throws Exception {
        Activity screen = open(false);
        // When signed out, ordering shows a dialog that asks the user to sign in.
        screen.findViewById(R.id.tv_place_order).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen may be started after the dialog closes, so the test waits for the
        // Intent.
        Intent login = Screens.await(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Uses a default of -1 so that a missing redirectScreen extra fails instead of matching 0.
        assertEquals(0, login.getIntExtra("redirectScreen", -1));
        // Searches the serialized cart lines for user 2 and product 1, to show that nothing was
        // added.
        assertFalse(backend.get().collection("cartLines").toString().contains("\"userId\":2,\"productId\":1"));
    }

    private static void order(Activity screen, String note, int button) {
        // Each call opens a new order dialog, so the latest dialog is the one just opened.
        screen.findViewById(R.id.tv_place_order).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(note);
        dialog.getButton(button).performClick();
    }

    private JsonObject reaction(int productId, int userId) {
        // Searches the reactions one by one and returns null when user and product have none.
        for (JsonElement e : backend.get().collection("productReactions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("productId").getAsInt() == productId && r.get("userId").getAsInt() == userId) return r;
        }
        return null;
    }

    /** Product 1 "Váy hoa nhí" as the best-seller grid opens it, for user 2 (signed in or out). */
    private Activity open(boolean signedIn) throws Exception {
        // Any value other than "YES" counts as signed out; "NULL" is used here.
        SharedPrefs.putString("isLogin", signedIn ? "YES" : "NULL");
        SharedPrefs.putInt("userid", 2);
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("PRODUCT_ID", 1).putExtra("fromBestSaleProduct", true));
        RecyclerView photos = screen.findViewById(R.id.rv_product_images);
        // Waits for a seeded comment and the first photo's holder, so the tests can tap both at
        // once.
        Screens.await(() -> Screens.texts(screen).contains("Vải mát, mặc rất thích.") && photos.findViewHolderForAdapterPosition(0) != null);
        Screens.show(screen);
        return screen;
    }
}
