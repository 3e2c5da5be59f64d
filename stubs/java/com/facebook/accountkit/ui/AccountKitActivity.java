// Stand-in for Account Kit's login screen: it asks nothing and returns at once, signed in only as the account a test gave (AccountKit.signInNext).
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No screen is shown and the configuration extra is never read; the outcome comes only
        // from AccountKit.signInNext.
        AccountKitLoginResult result = AccountKit.finishLogIn();
        setResult(result.wasCancelled() ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("account_kit_log_in_result", result));
        finish();
    }
}
