package com.telvolio.webapp.browser;

import android.webkit.JavascriptInterface;

import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;

/**
 * Object exposed to the page as "webToNavite"; hands the page's share info to the callback.
 * The call arrives on the JS bridge thread, not the main thread.
 */
public class WebJsToNative {

    private final WebJsToNativeCallback callback;

    public WebJsToNative(WebJsToNativeCallback callback) {
        this.callback = callback;
    }

    /**
     * Only methods carrying this annotation can be called from page script; with a null callback
     * the call does nothing.
     */
    @JavascriptInterface
    public void onWebShareInfo(String title, String content, String imageUrl) {
        if (callback != null) {
            callback.onWebShareInfo(title, content, imageUrl);
        }
    }
}
