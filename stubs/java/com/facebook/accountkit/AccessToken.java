// Stand-in for an Account Kit access token.
package com.facebook.accountkit;

public class AccessToken {
    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
