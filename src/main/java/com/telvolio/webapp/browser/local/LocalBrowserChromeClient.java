/*
 * Chrome client for the system WebView behind a LocalBrowser. It passes progress and titles to a
 * LocalChromeClientListener, sends file inputs to a chooser, answers geolocation prompts, and
 * moves fullscreen video into a host FrameLayout. File callbacks are kept on the browser itself
 * (mUploadMessage, mUploadCallback), not in this client. When the location permission is missing,
 * a geolocation prompt waits in mGeoOrigin and mGeoCallback. Only a later call to
 * setGeoPermissionsCallback answers it, so the host must make that call after the permission
 * result for request code 131. mCustomView is non-null only while a fullscreen view is on screen.
 */
package com.telvolio.webapp.browser.local;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;

public class LocalBrowserChromeClient extends WebChromeClient {

    /** Request code for the location permission asked for by a page's geolocation prompt. */
    private static final int GEO_PERMISSION_REQUEST_CODE = 131;

    private final LocalBrowser mBrowser;
    /**
     * Container for the fullscreen view. While it is null, onShowCustomView turns every request
     * down. setVideoFullView can replace it.
     */
    private FrameLayout mVideoFullView;
    private LocalChromeClientListener localChromeClientListener;
    private VideoFullScreenCallback videoFullScreenCallback;

    /**
     * The view now shown fullscreen. While it is non-null, a second show request is refused.
     */
    private View mCustomView;
    /**
     * Kept so that onHideCustomView can tell the web content that fullscreen has ended.
     */
    private CustomViewCallback mCustomViewCallback;

    /**
     * Origin and callback of the geolocation prompt still waiting for an answer. Both are cleared
     * once it is answered, and a new prompt overwrites an unanswered one.
     */
    private String mGeoOrigin;
    private GeolocationPermissions.Callback mGeoCallback;

    public LocalBrowserChromeClient(LocalBrowser browser, FrameLayout videoFullView) {
        this.mBrowser = browser;
        this.mVideoFullView = videoFullView;
    }

    public void setVideoFullScreenCallback(VideoFullScreenCallback videoFullScreenCallback) {
        this.videoFullScreenCallback = videoFullScreenCallback;
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.mVideoFullView = videoFullView;
    }

    public void setLocalChromeClientListener(LocalChromeClientListener listener) {
        this.localChromeClientListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (localChromeClientListener != null) {
            localChromeClientListener.pageProgressListener(mBrowser, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (localChromeClientListener != null) {
            localChromeClientListener.receivedTitleListener(mBrowser, title);
        }
    }

    // Android 4.1+ file input (not part of the public API, called by the system WebView).
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // A chooser still pending from an earlier input is closed with no file before the new
        // callback replaces it, so the page gets an answer for it.
        if (mBrowser.mUploadMessage != null) {
            mBrowser.mUploadMessage.onReceiveValue(null);
        }
        mBrowser.mUploadMessage = uploadMsg;
        ActivityResult.startChooser(mBrowser.getContext(), acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Same hand-over as openFileChooser, but for the multi-file callback: the earlier request
        // is answered with null first.
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(null);
        }
        mBrowser.mUploadCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        ActivityResult.startChooser(mBrowser.getContext(), acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : null);
        // Returning true tells the WebView that filePathCallback will be answered by the app.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Stored before the check so that setGeoPermissionsCallback can answer either right away
        // or after the permission result arrives.
        mGeoOrigin = origin;
        mGeoCallback = callback;
        if (isLocationGranted()) {
            setGeoPermissionsCallback();
        } else {
            // The browser's context must be an Activity for this cast. In this branch nothing
            // answers the prompt until the host calls setGeoPermissionsCallback.
            ActivityCompat.requestPermissions((Activity) mBrowser.getContext(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GEO_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Answers the pending geolocation prompt with the current state of the location permission.
     */
    public void setGeoPermissionsCallback() {
        if (mGeoCallback != null) {
            // The grant is read again here, so a refused permission answers false. The last
            // argument, false, means the answer is not remembered for the origin.
            mGeoCallback.invoke(mGeoOrigin, isLocationGranted(), false);
            // Cleared so that a second call cannot answer the same prompt twice.
            mGeoCallback = null;
            mGeoOrigin = null;
        }
    }

    private boolean isLocationGranted() {
        return ContextCompat.checkSelfPermission(mBrowser.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one fullscreen view at a time, and none without a container. A refused request is
        // ended at once through its own callback.
        if (mCustomView != null || mVideoFullView == null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mVideoFullView.addView(view);
        mVideoFullView.setVisibility(View.VISIBLE);
        if (videoFullScreenCallback != null) {
            // Lets the host react, for example by hiding its own bars, after the container is
            // visible.
            videoFullScreenCallback.onShowFull();
        }
    }

    @Override
    public void onHideCustomView() {
        // Nothing is shown, so repeated hide calls do nothing.
        if (mCustomView == null) {
            return;
        }
        // The container is emptied and set to GONE, whatever its visibility was before the show.
        mVideoFullView.removeView(mCustomView);
        mVideoFullView.setVisibility(View.GONE);
        mCustomView = null;
        if (videoFullScreenCallback != null) {
            videoFullScreenCallback.onHideFull();
        }
        if (mCustomViewCallback != null) {
            // Tells the web content that fullscreen has ended, then drops the callback so it is
            // used only once.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }

    /**
     * Host hook for a fullscreen view appearing and going away. X5BrowserChromeClient uses this
     * same interface.
     */
    public interface VideoFullScreenCallback {
        void onShowFull();

        void onHideFull();
    }
}
