// Stand-in for the QQ open SDK (not served): entry class; behaves as on a phone without QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    /** Error code reported when the QQ client is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -1;

    private static Tencent sInstance;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    /** One instance per app id, as the real SDK keeps it. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null || !sInstance.mAppId.equals(appId)) {
            sInstance = new Tencent(appId);
        }
        return sInstance;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return notInstalled(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    private int notInstalled(IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed", null));
        return ERROR_QQ_NOT_INSTALLED;
    }

    /**
     * Parses a result QQ returned to onActivityResult ("key_error_code", "key_error_msg",
     * "key_error_detail", "key_response" extras) into the listener. Returns false for request
     * codes that do not belong to QQ.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        if (data == null) {
            listener.onError(new UiError(-6, "onActivityResult intent is null", null));
            return true;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        if (response == null) {
            listener.onComplete(new JSONObject());
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response format", response));
        }
        return true;
    }
}
