// Stand-in for a Facebook Login result (the app reads the token from AccessToken.getCurrentAccessToken()).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    /**
     * The token is dropped here; the SDK's result returns it from getAccessToken.
     */
    LoginResult(AccessToken accessToken) {
    }
}
