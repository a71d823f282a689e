/*
 * Reports a vertical touch movement delta together with a cancel flag.
 */
package com.telvolio.webapp.browser.listeners;

public interface WebTouchLisetner {

    void onTouchMoveWithCancel(float deltaY, boolean cancel);
}
