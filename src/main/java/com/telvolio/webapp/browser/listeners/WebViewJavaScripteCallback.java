/*
 * Each method carries one page request as plain strings or a flag, such as an orientation, a URL,
 * a colour, a state or a callback name. BaseFragment answers every one with an empty body, so a
 * screen overrides only the requests it acts on.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * Calls made by the page through the JS bridge (Bridge) into the hosting screen.
 */
public interface WebViewJavaScripteCallback {

    void onCreenOrientation(String orientation);

    void onAwakeOtherBrowser(String url);

    void controlNavigatorLayout(String flag);

    void controlBottomTabLayout(boolean jscallback, String flag);

    void controlLeftMenuLayout(String state);

    void getLocationResult(String callback);

    void controlNavLeftMenu(String operator, String imageUrl);

    void controlNavRightMenu(String operator, String imageUrl);

    void onFingerprint(String callback);

    void onHistoryBack();

    void onSetStateBarColor(String color);

    void onTabBarColor(String color);

    void onHideState(String state);

    void onJsRefreshEnable(String enable);

    void onImageClick(String imageUrl);
}
