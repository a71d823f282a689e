/*
 * Starts the system file chooser and later routes its result to the upload callbacks waiting in
 * the current tab's browsers. run ignores other request codes, any activity that is not
 * MainActivity, and tabs that are not WebFragment. It delivers to both the local and the X5
 * browser, then clears their pending callbacks. deliver turns the result into one Uri for the old
 * single-file callback and a Uri array for the newer callback.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.fragment.WebFragment;

/**
 * Hands the file chooser's result to the upload callback waiting in the current tab's browser.
 * The chooser is started by the chrome clients from the hosting activity, whose
 * onActivityResult forwards the result to the current WebFragment and from there to here.
 */
public class ActivityResult {

    /** Request code of the file chooser started by Local/X5BrowserChromeClient. */
    public static final int FILE_CHOOSER_REQUEST_CODE = 1;

    /**
     * run acts only when this is a MainActivity.
     */
    private final Context context;

    /** Starts the system file chooser from the browser's activity, for a result here. */
    public static void startChooser(Context context, String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(!TextUtils.isEmpty(acceptType) && acceptType.contains("/") ? acceptType : "*/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
    }

    public ActivityResult(Context context) {
        this.context = context;
    }

    public void run(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to other handlers.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || !(context instanceof MainActivity)) {
            return;
        }
        // Only the tab shown now receives the result.
        Fragment fragment = ((MainActivity) context).getCurrentFragment();
        if (!(fragment instanceof WebFragment)) {
            return;
        }
        WebFragment webFragment = (WebFragment) fragment;
        LocalBrowser localBrowser = webFragment.getLocalBrowser();
        if (localBrowser != null) {
            // Cleared after delivery so each callback is answered at most once.
            deliver(localBrowser.mUploadMessage, localBrowser.mUploadCallback, resultCode, data);
            localBrowser.mUploadMessage = null;
            localBrowser.mUploadCallback = null;
        }
        // Both browsers are checked; only the one with a non-null callback pending receives
        // anything.
        X5Browser x5Browser = webFragment.getX5Browser();
        if (x5Browser != null) {
            deliver(x5Browser.mUploadMessage, x5Browser.mUploadCallback, resultCode, data);
            x5Browser.mUploadMessage = null;
            x5Browser.mUploadCallback = null;
        }
    }

    private static void deliver(ValueCallback<Uri> uploadMessage, ValueCallback<Uri[]> uploadCallback,
                                int resultCode, Intent data) {
        // A cancel or an empty result sends null, which ends the pending chooser with no file.
        boolean ok = resultCode == Activity.RESULT_OK && data != null;
        if (uploadMessage != null) {
            // The single-file callback gets only the primary Uri.
            uploadMessage.onReceiveValue(ok ? data.getData() : null);
        }
        if (uploadCallback != null) {
            Uri[] uris = null;
            if (ok) {
                ClipData clipData = data.getClipData();
                // A multiple pick comes through ClipData, e.g. 3 files give a 3-element array.
                if (clipData != null && clipData.getItemCount() > 0) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    // A single pick without ClipData gives a one-element array.
                    uris = new Uri[]{data.getData()};
                }
            }
            // Null when the chooser was cancelled or returned no Uri.
            uploadCallback.onReceiveValue(uris);
        }
    }
}
