/*
 * Robolectric tests of the best-seller screen, reached as a user would through HomeActivity. open
 * signs in or out, lets home cache the categories, and launches the screen that the product tab
 * starts; page waits until one product fragment has its detail and comments. The long test covers
 * reactions, a comment reply, ordering with a note, the video and 360 links, and the sub-category
 * rows. The others cover an empty category, ordering while signed out, and a sale without a value.
 * Checks read the StandInBackend rule's collections to see what the screen sent.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.valtatec.LoginActivity;
import com.valtatec.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: best sellers by category and sub-category, each product on its own page. */
@RunWith(RobolectricTestRunner.class)
public class BestSaleProductsActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void productPageLikesRepliesOrdersAndOpensMore() throws Exception {
        Activity screen = open(true);
        View page = page(screen, 0);
        assertTrue(Screens.texts(screen).contains("Váy hoa nhí"));

        // User 2 likes this product already: a dislike takes the like back.
        Screens.await(() -> page.findViewById(R.id.tv_like).isSelected());
        page.findViewById(R.id.tv_dislike).performClick();
        Screens.await(() -> reaction(1, 2).get("dislike").getAsBoolean());
        assertEquals(false, reaction(1, 2).get("like").getAsBoolean());
        // The counters show the totals after the change, with the like taken back and the dislike
        // added.
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_like)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_dislike)).getText().toString());

        // Reply to Minh Lê's comment through the comment screen.
        RecyclerView comments = page.findViewById(R.id.lv_comments);
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_reply).performClick();
        // The reply button starts the comment screen for a result; Robolectric only records that
        // start, so the test launches the intent itself.
        Intent write = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity input = Screens.launch(write);
        ((EditText) input.findViewById(R.id.edt_comment)).setText("Còn size M không?");
        input.findViewById(R.id.iv_submit_comment).performClick();
        // The comment screen's result is handed back by hand, as the system would do when it
        // finishes.
        shadowOf(screen).receiveResult(write, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        Screens.await(() -> Screens.texts(screen).contains("Còn size M không?"));
        // The stored reply must carry parentId 4, tying it to the comment that was replied to.
        assertEquals(4, backend.get().find("feedbacks", "content", "Còn size M không?").get("parentId").getAsInt());

        // The cart count is read first so that the badge can be checked as exactly one more after
        // the order.
        int cart = SharedPrefs.getInt("cartCount", 0);
        page.findViewById(R.id.tv_place_order).performClick();
        // The note field is the first child of the dialog's custom view.
        AlertDialog note = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((ViewGroup) note.findViewById(android.R.id.custom)).getChildAt(0)).setText("size M, màu xanh");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> backend.get().find("cartLines", "note", "size M, màu xanh") != null);
        assertEquals("" + (cart + 1), ((TextView) screen.findViewById(R.id.cartCount)).getText().toString());

        page.findViewById(R.id.tv_video).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        // The video link must answer 200 when fetched, so it has to point at something the backend
        // serves.
        assertEquals(200, ((HttpURLConnection) new URL(video.getDataString()).openConnection()).getResponseCode());
        page.findViewById(R.id.tv_360).performClick();
        assertEquals("vay-hoa-nhi-360.zip", started(screen).getStringExtra("FILE_ZIP_URL"));

        // The sub-category list under the product: a product moves the pager to its page, "more" opens J15.
        RecyclerView groups = page.findViewById(R.id.rv_category);
        RecyclerView row = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_products);
        // Tapping the second product of the first row must move the pager to page 1 and leave no
        // loading indicator up.
        row.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view_product_store).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        assertFalse("no loading left up", Screens.loadingUp());
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_more).performClick();
        Intent more = started(screen);
        assertEquals(MoreBestSaleProductsActivity.class.getName(), more.getComponent().getClassName());
        // The more screen receives the category as a string that contains the product's name.
        assertTrue(more.getStringExtra("category").contains("Váy hoa nhí"));

        // A product of another sub-category makes a new pager, whose page shows that product.
        RecyclerView otherRow = groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_products);
        otherRow.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view_product_store).performClick();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // The new pager's last child is checked, since that is where the chosen product's page is
        // expected.
        Screens.await(() -> pager.getChildCount() > 0 && "Áo sơ mi nữ trắng".equals(
                ((TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tv_product_name)).getText().toString()));
    }

    @Test
    public void aCategoryWithoutBestSellersTakesTheLoadingDown() throws Exception {
        // Category 3 is a deep copy of category 2 with a new id, name and position, so it has no
        // products of its own and category 2 stays unchanged.
        JsonObject empty = backend.get().find("categories", "id", "2").deepCopy();
        empty.addProperty("id", 3);
        empty.addProperty("categoryName", "Phụ kiện");
        empty.addProperty("position", 3);
        backend.get().collection("categories").add(empty);
        Activity screen = open(true);
        page(screen, 0);
        // Selection 2 is the third spinner entry, which is the added category.
        Spinner subcategories = screen.findViewById(R.id.sp_subcategory);
        ((Spinner) screen.findViewById(R.id.sp_category)).setSelection(2);
        // the spinner may report the choice twice here, so both answers are waited for
        Screens.await(() -> subcategories.getAdapter().getCount() == 0 && !Screens.loadingUp());
    }

    @Test
    public void orderingSignedOutAsksToSignInFirst() throws Exception {
        Activity screen = open(false);
        // Signed out, the order dialog's positive button must lead to sign-in.
        page(screen, 0).findViewById(R.id.tv_place_order).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = Screens.await(() -> started(screen));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // redirectScreen must be 0, and the default of -1 catches a missing extra.
        assertEquals(0, login.getIntExtra("redirectScreen", -1));
    }

    @Test
    public void aSaleProductWithoutASaleValueShowsItsPrice() throws Exception {
        // With saleValue 0, the first page must still show the formatted plain price.
        backend.get().find("products", "id", "1").addProperty("saleValue", 0);
        View page = page(open(true), 0);
        assertEquals("450,000 đ", ((TextView) page.findViewById(R.id.tv_product_price)).getText().toString());
    }

    /** The screen the activity started last (permission requests left aside). */
    private static Intent started(Activity activity) {
        // Returns the first queued start that names a component and consumes the ones before it;
        // it returns null when there is none, so it can serve as an await condition.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) return next;
        }
        return null;
    }

    private JsonObject reaction(int productId, int userId) {
        // Linear search of the reaction records; returns null when that user has no reaction to
        // that product.
        for (com.google.gson.JsonElement e : backend.get().collection("productReactions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("productId").getAsInt() == productId && r.get("userId").getAsInt() == userId) return r;
        }
        return null;
    }

    /** The product page at the pager's position, once its detail and comments have arrived. */
    private View page(Activity screen, int position) throws Exception {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        Screens.await(() -> pager.getAdapter() != null);
        // getItem gives the fragment for the position; the await below waits for its view, its
        // comment list adapter and a product name.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return Screens.await(() -> {
            View view = fragment.getView();
            return view != null && ((RecyclerView) view.findViewById(R.id.lv_comments)).getAdapter() != null
                    && ((TextView) view.findViewById(R.id.tv_product_name)).length() > 0 ? view : null;
        });
    }

    /** Home (signed in as user 2, or signed out) caches the categories; its product tab opens this screen. */
    private Activity open(boolean signedIn) throws Exception {
        // Both modes keep userid 2; only isLogin decides whether the screens treat the user as
        // signed in.
        SharedPrefs.putString("isLogin", signedIn ? "YES" : "NULL");
        SharedPrefs.putInt("userid", 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home must have cached the categories before the product tab is used.
        Screens.await(() -> !"NULL".equals(SharedPrefs.getStringOrDefault("catResponse")));
        home.findViewById(R.id.ll_product).performClick();
        Intent next = started(home);
        assertEquals(BestSaleProductsActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the start without running it, so the intent is launched here.
        return Screens.launch(next);
    }
}
