/*
 * Callbacks that report the load stages of a LocalBrowser page (before start, started with its
 * favicon, ready, and failed with an error code), each passing the browser and the URL.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.local.LocalBrowser;

public interface LocalBrowserClientListener {

    void pageBeforeStartListeners(LocalBrowser browser, String url);

    void pageErrorListener(LocalBrowser browser, String url, int errorCode);

    void pageReadyListener(LocalBrowser browser, String url);

    void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon);
}
