/*
 * Robolectric tests for the account tab. Each test sets SharedPrefs by hand, either for the
 * signed-in seed user 2 or for a temp user, then builds MyAccountActivity against the
 * StandInBackend rule. Screens.await waits out the tab's asynchronous loads before the test reads
 * any text. Each click is then checked through the intent that the activity's shadow records.
 * Sign-out and the sign-in row both read and rewrite the same keys: isLogin, userid and userToken.
 */
package com.valtatec;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ss.fashion.activity.BestSaleProductsActivity;
import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.activity.HotSaleActivity;
import com.ss.fashion.activity.ProfileActivity;
import com.ss.fashion.activity.SearchActivity;
import com.ss.fashion.activity.ShopManagerActivity;
import com.ss.fashion.activity.VoucherPageActivity;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 the account tab and J6 sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    /**
     * JUnit makes a new test instance for every test, so each test gets its own StandInBackend;
     * the tests read and change its collections through get().
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();


    @Test
    public void accountTabShowsTheUserTheFavouriteShopsAndTheVoucherBadgeAndOpensEachRow() throws Exception {
        signInAsMinh();
        // The feedback row builds its mailto address from contents.emailFaby in this stored config
        // JSON.
        SharedPrefs.putString("systemConfig", "{\"code\":200,\"contents\":{\"emailFaby\":\"hotro@cuahang.example\"}}");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // Both the favourite shop's name and the voucher count "2" come from backend answers, so
        // reading the texts before they arrive would race.
        Screens.await(() -> Screens.texts(account).containsAll(List.of("Hoa Mai Boutique", "2")));
        Screens.show(account);
        List<String> texts = Screens.texts(account);
        assertTrue(texts.containsAll(List.of("Minh Lê", "Đăng xuất")));
        // Besides showing the voucher count, the tab stores it under VOUCHERCount.
        assertEquals(2, SharedPrefs.getInt("VOUCHERCount", 0));

        // Each pair is a view id and the activity its click must start; ll_cart and ll_addbill
        // both lead to OrderHistoryActivity.
        Object[][] rows = {{R.id.iv_user, ProfileActivity.class}, {R.id.ll_cart, OrderHistoryActivity.class},
                {R.id.ll_addbill, OrderHistoryActivity.class}, {R.id.ll_shopper, ShopManagerActivity.class},
                {R.id.ll_voucher, VoucherPageActivity.class}, {R.id.ll_product, BestSaleProductsActivity.class},
                {R.id.ll_SaleTab, HotSaleActivity.class}, {R.id.ll_SeachTab, SearchActivity.class},
                {R.id.ll_home, HomeActivity.class}};
        for (Object[] row : rows) {
            // getNextStartedActivity removes the intent it returns, so each click is matched to
            // its own intent; a row that starts nothing gives null and fails with a
            // NullPointerException.
            account.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }
        account.findViewById(R.id.ll_comment).performClick();
        // The feedback click wraps the mail intent in EXTRA_INTENT, as a chooser does, so the mail
        // intent is read from there.
        Intent mail = shadowOf(account).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:hotro@cuahang.example", mail.getDataString());
        // The mail body carries the signed-in id, which is 2 from signInAsMinh.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("UserId: 2"));
    }

    @Test
    public void signedOutTheRowsAskForSignInFirst() throws Exception {
        // A temp user: isLogin is left unset, and the id and token are written under the temp
        // keys.
        SharedPrefs.putString("isLoginAsTempUser", "YES");
        SharedPrefs.putInt("userid", 3);
        SharedPrefs.putInt("tmmpuserToken", 3);
        SharedPrefs.putString("tmpuserToken", "t3");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertTrue(Screens.texts(account).contains("Đăng Nhập"));

        // Pairs of a row id and the redirectScreen value that LoginActivity must receive: 3 for
        // the avatar, 1 for the shop row, 0 for the sign-in button.
        int[][] rows = {{R.id.iv_user, 3}, {R.id.ll_shopper, 1}, {R.id.btn_loginout, 0}};
        for (int[] row : rows) {
            account.findViewById(row[0]).performClick();
            Intent login = shadowOf(account).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(row[1], login.getIntExtra("redirectScreen", -1));
        }
        // Only tmpuserToken was set, so "t3" in userToken shows that the screen copies the temp
        // user's token there, and no click replaces it.
        assertEquals(3, SharedPrefs.getInt("userid", 0));
        assertEquals("t3", SharedPrefs.getString("userToken", ""));
    }

    @Test
    public void favouriteShopsPageOnToTheEnd() throws Exception {
        // Adds 45 copies of store 1, with ids 101 to 145, each one favourited by user 2.
        JsonObject shop = backend.get().find("stores", "id", "1");
        for (int id = 101; id <= 145; id++) {
            JsonObject copy = shop.deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("storeName", "Cửa hàng " + id);
            backend.get().collection("stores").add(copy);
            JsonObject favourite = new JsonObject();
            favourite.addProperty("userId", 2);
            favourite.addProperty("storeId", id);
            favourite.addProperty("favorite", true);
            backend.get().collection("storeReactions").add(favourite);
        }
        signInAsMinh();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        RecyclerView list = account.findViewById(R.id.listview);
        // Waits for the first page of at least 40 favourites.
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 40);
        // Position 39 is the last row of a 40-row page, and reaching it must ask for the next
        // page.
        list.scrollToPosition(39);
        // 46 is the 45 shops added here plus the one favourite the seed already holds for user 2.
        Screens.await(() -> list.getAdapter().getItemCount() == 46);
    }

    @Test
    public void signOutMakesANewTempUserAndReloadsTheTab() throws Exception {
        signInAsMinh();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.btn_loginout).performClick();

        // Sign-out waits for the backend to make a temp user before it restarts the tab, so the
        // intent is awaited rather than read at once.
        Intent reload = Screens.await(() -> shadowOf(account).getNextStartedActivity());
        assertEquals(MyAccountActivity.class.getName(), reload.getComponent().getClassName());
        // Sign-out writes the string "NULL" into isLogin rather than removing the key.
        assertEquals("NULL", SharedPrefs.getString("isLogin", ""));
        int userId = SharedPrefs.getInt("userid", 0);
        assertEquals(3, userId);
        // The stored token must be the one the backend holds for the new user 3.
        assertEquals(backend.get().find("users", "id", "3").get("token").getAsString(), SharedPrefs.getString("userToken", ""));
        // Launching the reload intent checks that the restarted tab shows the signed-out state.
        Activity reloaded = Screens.launch(reload);
        assertTrue(Screens.texts(reloaded).contains("Đăng Nhập"));
        assertFalse(Screens.texts(reloaded).contains("Minh Lê"));

        // "Đăng Nhập" keeps the new temp user's id and token.
        reloaded.findViewById(R.id.btn_loginout).performClick();
        // Clicking sign-in on the reloaded tab leaves the temp id and token in place.
        assertEquals(3, SharedPrefs.getInt("userid", 0));
        assertEquals(backend.get().find("users", "id", "3").get("token").getAsString(), SharedPrefs.getString("userToken", ""));
    }

    /** The prefs that LoginActivity writes for the seed's user 2. */
    public static void signInAsMinh() {
        // The tab treats the user as signed in only on the string "YES".
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
        // username is the name the tab shows, checked as "Minh Lê" in the first test.
        SharedPrefs.putString("username", "Minh Lê");
        SharedPrefs.putString("fname", "Minh");
        SharedPrefs.putString("lname", "Lê");
        SharedPrefs.putString("sex", "Nam");
        SharedPrefs.putInt("age", 25);
        // "seed-2" is this test's own token value for user 2.
        SharedPrefs.putString("userToken", "seed-2");
    }
}
