// Stand-in for Account Kit's login kinds.
package com.facebook.accountkit.ui;

public enum LoginType {
    /**
     * Account Kit also offers EMAIL; only PHONE exists here.
     */
    PHONE
}
