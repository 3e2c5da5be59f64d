// Stand-in for Google Sign-In: no Google here; a sign-in succeeds only as the account a test gives (signInNext), else it is cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    private static GoogleSignInAccount next;

    /** For tests: the next sign-in returns this account. */
    public static void signInNext(GoogleSignInAccount account) {
        next = account;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Any non-null Intent yields the prepared account; its contents are never read.
        GoogleSignInAccount account = data == null ? null : next;
        next = null;
        return new GoogleSignInResult(account);
    }
}
