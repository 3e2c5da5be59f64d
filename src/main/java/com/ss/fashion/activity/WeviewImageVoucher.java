/*
 * Shows a QR code page in a WebView. The name from the intent fills a format string from
 * NetworkConfig, and the page is loaded with JavaScript enabled and NetworkConfig's headers.
 */
package com.ss.fashion.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.valtatec.R;
import com.ss.fashion.utils.network.NetworkConfig;

public class WeviewImageVoucher extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    public String orderId;


    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weview_image_voucher);
        setToolbarTitle("Mã QRCode");

        String name = getIntent().getStringExtra("firstName");
        Log.e("depplink fb main", "QRCode: " + name);
        // The extra key is spelled oderId, and a sender using any other key leaves orderId null.
        orderId = getIntent().getStringExtra("oderId");

        // The name fills the format's placeholder. If the firstName extra is absent, name is null
        // and String.format writes it as the text null.
        String url = String.format(NetworkConfig.getPrefixedString(308), name);
        Log.e("depplink fb main", "QRCode: " + url);


        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Headers passed to loadUrl go with this request only, not with links followed later
        // inside the page.
        webView.loadUrl(url, NetworkConfig.buildHeaders());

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
