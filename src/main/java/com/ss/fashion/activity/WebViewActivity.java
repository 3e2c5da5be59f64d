/*
 * Hosts a WebViewFragment that loads the intent's URL with the stored user id appended. The back
 * key goes to the fragment first, so page history is walked before the activity closes.
 */
package com.ss.fashion.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;

import com.valtatec.R;
import com.ss.fashion.fragment.WebViewFragment;
import com.ss.fashion.utils.SharedPrefs;

public class WebViewActivity extends BaseActivity {
    private String url = "http://google.com";

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // BaseActivity.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_empty);
        setToolbarTitle(getString(R.string.notification));
        url = getIntent().getStringExtra("URL");
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        // The user id is appended as plain text. For example, an extra of page?uid= with a stored
        // id of 42 gives page?uid=42.
        bundle.putString("URL", url + SharedPrefs.getIntOrDefault("userid"));
        fragment.setArguments(bundle);
        replaceFragment(fragment, R.id.content, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            // A WebViewFragment that cannot go back returns false, and the default back handling
            // closes the activity. When it handles the press, or when the container holds any
            // other fragment or none, the key is consumed.
            if (fragment instanceof WebViewFragment && !((WebViewFragment) fragment).handleBackPress())
                return super.onKeyDown(keyCode, event);
            else
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
