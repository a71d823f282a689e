/*
 * Receives a LocalBrowser's load progress and page title, as LocalBrowserChromeClient forwards
 * them.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.local.LocalBrowser;

public interface LocalChromeClientListener {

    void pageProgressListener(LocalBrowser browser, int progress);

    void receivedTitleListener(LocalBrowser browser, String title);
}
