// Stand-in for Facebook Login: no Facebook here; a login succeeds only with the token a test gives (signInNext), else it is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static AccessToken next;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests: the next login succeeds with this token. */
    public static void signInNext(AccessToken token) {
        next = token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The behaviour is ignored here.
     */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // No dialog appears and the activity and permissions are ignored; a token from signInNext
        // succeeds, otherwise onCancel runs, both on the main looper.
        final AccessToken token = next;
        final FacebookCallback<LoginResult> target = callback;
        next = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) AccessToken.setCurrentAccessToken(token);
            if (target == null) return;
            if (token == null) target.onCancel();
            else target.onSuccess(new LoginResult(token));
        });
    }
}
