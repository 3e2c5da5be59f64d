/*
 * Signs in through LoginActivity's Facebook, phone and Google buttons, priming each with a
 * signInNext call before the screen is built. Each test checks the prefs saved from the backend's
 * answer and the screen started next. The phone test also checks that a temp user's record is kept
 * and given the phone number. redirectScreen chooses the target screen. Results of the outside
 * sign-in screens are handed back with receiveResult.
 */
package com.valtatec;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.JsonObject;
import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.activity.ShopManagerActivity;
import com.ss.fashion.activity.TakeStoreOwnershipActivity;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: sign-in through the Facebook, Account Kit and Google stand-ins [242], then redirectScreen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();


    @Test
    public void facebookSignInSavesTheUserAndOpensHome() throws Exception {
        // The token and profile are set before the screen is built, so the button's sign-in
        // receives them.
        LoginManager.signInNext(new AccessToken("fb-token", new JSONObject(
                "{\"id\":\"100002\",\"first_name\":\"Minh\",\"last_name\":\"Lê\",\"gender\":\"male\","
                        + "\"picture\":{\"data\":{\"url\":\"http://img.example/minh.jpg\"}}}")));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_with_facebook).performClick();

        Intent next = Screens.await(() -> shadowOf(login).getNextStartedActivity());
        // The id 2 and the token seed-2 appear nowhere in the profile, so they come from the
        // backend's answer. The username joins the first and last names, and the screen finishes
        // after starting Home.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("YES", SharedPrefs.getString("isLogin", ""));
        assertEquals(2, SharedPrefs.getInt("userid", 0));
        assertEquals("Minh Lê", SharedPrefs.getString("username", ""));
        assertEquals("seed-2", SharedPrefs.getString("userToken", ""));
        assertEquals("http://img.example/minh.jpg", SharedPrefs.getString("userAvatar", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneSignInTurnsTheTempUserIntoThatPhonesUserAndGoogleFindsTheUserByEmail() throws Exception {
        // A temp user with id 3 is added directly to the backend's users collection, and the prefs
        // are set to match it.
        JsonObject temp = new JsonObject();
        temp.addProperty("id", 3);
        temp.addProperty("token", "t3");
        temp.addProperty("sex", "Nữ");
        backend.get().collection("users").add(temp);
        SharedPrefs.putString("isLoginAsTempUser", "YES");
        SharedPrefs.putInt("userid", 3);
        SharedPrefs.putInt("tmmpuserToken", 3);
        SharedPrefs.putString("userToken", "t3");

        // The phone account has country code 84 and a national number, which are joined into
        // international form below.
        AccountKit.signInNext(new Account("ak-1", new PhoneNumber("84", "912345678"), null), "ak-token");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_with_phone).performClick();
        // The phone button starts the Account Kit screen. That screen is built by hand and its
        // result handed back to the login screen.
        Intent phoneScreen = shadowOf(login).getNextStartedActivity();
        Activity accountKit = Robolectric.buildActivity(AccountKitActivity.class, phoneScreen).setup().get();
        shadowOf(login).receiveResult(phoneScreen, shadowOf(accountKit).getResultCode(), shadowOf(accountKit).getResultIntent());
        // The login screen starts its next screen once the backend has answered.
        Screens.await(() -> shadowOf(login).getNextStartedActivity());
        // The temp user keeps id 3 and sex Nữ. The backend record gains the phone in international
        // form, which also becomes the username.
        assertEquals(3, SharedPrefs.getInt("userid", 0));
        assertEquals("+84912345678", SharedPrefs.getString("username", ""));
        assertEquals("+84912345678", backend.get().find("users", "id", "3").get("phone").getAsString());
        assertEquals("Nữ", SharedPrefs.getString("sex", ""));

        // A Google sign-in afterwards switches to seed user 1, who has the super and admin flags
        // and the ADMIN role.
        signInWithGoogle(new Intent());
        assertEquals(1, SharedPrefs.getInt("userid", 0));
        assertEquals("Lan Trần", SharedPrefs.getString("username", ""));
        assertTrue(SharedPrefs.getBoolean("superUser", false));
        assertTrue(SharedPrefs.getBoolean("adminUser", false));
        assertEquals("ADMIN", SharedPrefs.getString("userRole", ""));
    }

    @Test
    public void redirectScreenChoosesWhereTheSignInLeads() throws Exception {
        // redirectScreen 1 leads to the shop manager.
        assertEquals(ShopManagerActivity.class.getName(),
                signInWithGoogle(new Intent().putExtra("redirectScreen", 1)).getComponent().getClassName());
        // redirectScreen 2 leads to the ownership claim and hands on storeId and storeName.
        Intent claim = signInWithGoogle(new Intent().putExtra("redirectScreen", 2).putExtra("storeId", 4).putExtra("storeName", "Túi Xinh"));
        assertEquals(TakeStoreOwnershipActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(4, claim.getIntExtra("storeId", 0));
        assertEquals("Túi Xinh", claim.getStringExtra("storeName"));
        // redirectScreen 3 leads to the account screen.
        assertEquals(MyAccountActivity.class.getName(),
                signInWithGoogle(new Intent().putExtra("redirectScreen", 3)).getComponent().getClassName());
    }

    /** Signs in as the seed's Google user (Lan) on a sign-in screen started with the given extras; answers the screen it opens. */
    private Intent signInWithGoogle(Intent start) throws Exception {
        // Primed before the screen is built, so the button's sign-in receives this account.
        GoogleSignInApi.signInNext(new GoogleSignInAccount("lan@cuahang.example", "Lan", "Trần", null, "g-token"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        login.findViewById(R.id.signin_with_google).performClick();
        // The click starts the Google sign-in screen, and a RESULT_OK with an empty intent is
        // handed back directly as its result.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // Answers the screen the login starts after the backend's sign-in answer.
        return Screens.await(() -> shadowOf(login).getNextStartedActivity());
    }
}
