/*
 * Chrome client for the X5 WebView behind an X5Browser, doing the work of LocalBrowserChromeClient
 * with the X5 SDK types. Progress and titles go to an X5ChromeClientListener, and file inputs go
 * to a chooser whose callback is parked on the browser's mUploadMessage or mUploadCallback.
 * Geolocation prompts are answered at once when ACCESS_FINE_LOCATION is granted. Otherwise the
 * prompt is held until the host calls setGeoPermissionsCallback after request code 131 returns.
 * Fullscreen video is moved into a FrameLayout, and a
 * LocalBrowserChromeClient.VideoFullScreenCallback is told when it shows and hides.
 */
package com.telvolio.webapp.browser.x5;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class X5BrowserChromeClient extends WebChromeClient {

    /** Request code for the location permission asked for by a page's geolocation prompt. */
    private static final int GEO_PERMISSION_REQUEST_CODE = 131;

    private final X5Browser mBrowser;
    /**
     * Target of fullscreen video. A null container makes onShowCustomView refuse, and
     * setVideoFullView may swap it later.
     */
    private FrameLayout mVideoFullView;
    private X5ChromeClientListener x5ChromeClientListener;
    private LocalBrowserChromeClient.VideoFullScreenCallback videoFullScreenCallback;

    /**
     * Non-null exactly while a fullscreen view is attached. A second show request is refused
     * during that time.
     */
    private View mCustomView;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Pending geolocation prompt. A newer prompt overwrites an unanswered one, and both fields are
     * cleared after invoke.
     */
    private String mGeoOrigin;
    private GeolocationPermissionsCallback mGeoCallback;

    public X5BrowserChromeClient(X5Browser browser, FrameLayout videoFullView) {
        this.mBrowser = browser;
        this.mVideoFullView = videoFullView;
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.mVideoFullView = videoFullView;
    }

    public void setVideoFullScreenCallback(LocalBrowserChromeClient.VideoFullScreenCallback videoFullScreenCallback) {
        this.videoFullScreenCallback = videoFullScreenCallback;
    }

    public void setX5ChromeClientListener(X5ChromeClientListener listener) {
        this.x5ChromeClientListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (x5ChromeClientListener != null) {
            x5ChromeClientListener.pageProgressListener(mBrowser, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (x5ChromeClientListener != null) {
            x5ChromeClientListener.receivedTitleListener(mBrowser, title);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Any earlier pending single-file request is closed with null so it is not left unanswered
        // when replaced.
        if (mBrowser.mUploadMessage != null) {
            mBrowser.mUploadMessage.onReceiveValue(null);
        }
        mBrowser.mUploadMessage = uploadMsg;
        ActivityResult.startChooser(mBrowser.getContext(), acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Any earlier pending multi-file request is closed with null before this one takes its
        // place.
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(null);
        }
        mBrowser.mUploadCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        ActivityResult.startChooser(mBrowser.getContext(), acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : null);
        // True keeps the request open until the browser's mUploadCallback is answered.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // Saved before the permission check because either branch may end in
        // setGeoPermissionsCallback.
        mGeoOrigin = origin;
        mGeoCallback = callback;
        if (isLocationGranted()) {
            setGeoPermissionsCallback();
        } else {
            // Needs the X5Browser to hold an Activity context. Until the host calls
            // setGeoPermissionsCallback, this prompt stays unanswered.
            ActivityCompat.requestPermissions((Activity) mBrowser.getContext(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GEO_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Answers the pending geolocation prompt with the current state of the location permission.
     */
    public void setGeoPermissionsCallback() {
        if (mGeoCallback != null) {
            // Answers with the permission state as it is now, without remembering the choice for
            // the origin.
            mGeoCallback.invoke(mGeoOrigin, isLocationGranted(), false);
            // Cleared so that the same prompt is never answered twice.
            mGeoCallback = null;
            mGeoOrigin = null;
        }
    }

    private boolean isLocationGranted() {
        return ContextCompat.checkSelfPermission(mBrowser.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // A view already in fullscreen, or no container, ends the new request immediately through
        // its callback.
        if (mCustomView != null || mVideoFullView == null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mVideoFullView.addView(view);
        mVideoFullView.setVisibility(View.VISIBLE);
        if (videoFullScreenCallback != null) {
            // Called after the view is attached and the container is visible.
            videoFullScreenCallback.onShowFull();
        }
    }

    @Override
    public void onHideCustomView() {
        // Without a shown view there is nothing to undo.
        if (mCustomView == null) {
            return;
        }
        mVideoFullView.removeView(mCustomView);
        mVideoFullView.setVisibility(View.GONE);
        // Reset before the callbacks so that a show request made from inside them is accepted.
        mCustomView = null;
        if (videoFullScreenCallback != null) {
            videoFullScreenCallback.onHideFull();
        }
        if (mCustomViewCallback != null) {
            // Signals the X5 content that fullscreen is over. The callback is used once and
            // dropped.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }
}
