// Stand-in for Facebook Account Kit: phone sign-in succeeds only for the account a test gives (signInNext), else it is cancelled.
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

public final class AccountKit {
    private static Account next;
    private static String nextToken;
    private static Account current;

    /** For tests: the next Account Kit login succeeds as this account, with this token. */
    public static void signInNext(Account account, String token) {
        next = account;
        nextToken = token;
    }

    /** Used by the stand-in AccountKitActivity: ends a login as the account given to signInNext, or cancelled. */
    public static AccountKitLoginResult finishLogIn() {
        // With no account prepared the login is cancelled with a null token; no phone screen is
        // shown as in real Account Kit.
        AccountKitLoginResult result = new AccountKitLoginResult(next == null ? null : nextToken, next == null);
        if (next != null) current = next;
        next = null;
        nextToken = null;
        return result;
    }

    public static void logOut() {
        current = null;
    }

    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Account account = current;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account != null) callback.onSuccess(account);
            else callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        });
    }
}
