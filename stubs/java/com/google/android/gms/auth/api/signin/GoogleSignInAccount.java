// Stand-in for a signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;
    private final String idToken;

    /**
     * Public here so tests can build an account; the Play services class offers no public
     * constructor.
     */
    public GoogleSignInAccount(String email, String givenName, String familyName, Uri photoUrl, String idToken) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
