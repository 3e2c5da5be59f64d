/*
 * Shows the page named by the "URL" argument in an embedded WebView with JavaScript enabled,
 * keeping navigation inside it. The client shows the progress bar when a page or link starts
 * loading, and the chrome client updates the bar and hides it at 100. handleBackPress lets the
 * host step back through the WebView's history.
 */
package com.ss.fashion.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valtatec.R;

public class WebViewFragment extends BaseFragment {
    private WebView webView;
    private ProgressBar progressBar;
    public class ProgressWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_web_view, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.pb);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new ProgressWebViewClient());
        webView.setWebChromeClient(new WebChromeClient()   {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Without arguments nothing is loaded and the view stays blank.
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("URL"));
        }
        return view;
    }
    /**
     * Returns true when it went back a page. False tells the caller to handle the back press
     * itself.
     */
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }
}
