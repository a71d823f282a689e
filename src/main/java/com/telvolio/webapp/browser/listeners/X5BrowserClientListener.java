/*
 * Callbacks that report the load stages of an X5Browser page (before start, started with its
 * favicon, ready, and failed with an error code), shaped like LocalBrowserClientListener.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.x5.X5Browser;

public interface X5BrowserClientListener {

    void pageBeforeStartListeners(X5Browser browser, String url);

    void pageErrorListener(X5Browser browser, String url, int errorCode);

    void pageReadyListener(X5Browser browser, String url);

    void pageStartedListener(X5Browser browser, String url, Bitmap favicon);
}
