// Stand-in for Facebook Login's choice of login dialog.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * Only this value exists here; the SDK has other login behaviours.
     */
    NATIVE_WITH_FALLBACK
}
