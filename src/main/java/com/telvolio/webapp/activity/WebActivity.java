/*
 * Opens the "url" extra in a full-screen WebView with JavaScript and DOM storage on. Back walks
 * the page history before leaving the activity. onDestroy detaches and destroys the WebView.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the "url" extra in a full-screen WebView; links stay inside the page.
 */
public class WebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for pages that depend on them.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with overview mode, the page is laid out at its own viewport width and zoomed
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The default client keeps every link inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        // Without the extra, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page first and closes the activity only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy, and the field is nulled so it is
        // not used afterwards.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
