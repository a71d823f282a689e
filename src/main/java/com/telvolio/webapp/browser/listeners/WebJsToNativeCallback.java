/*
 * Receives the title, text and image URL that a page offers for sharing.
 */
package com.telvolio.webapp.browser.listeners;

public interface WebJsToNativeCallback {

    void onWebShareInfo(String title, String content, String imageUrl);
}
