// Stand-in for the old Weibo SDK (not served): SSO authorization as on a phone without the Weibo app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final AuthInfo mAuthInfo;
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    /** Without the Weibo client there is nothing to authorize with; the listener gets an exception. */
    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        // Fails at once; the SDK would fall back to web authorization when the client is missing.
        listener.onWeiboException(new WeiboException("Weibo app not installed (app key "
                + mAuthInfo.getAppKey() + ")"));
    }

    /** Hands a result the Weibo client returned to onActivityResult on to the listener. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mListener.onCancel();
            return;
        }
        Bundle values = data.getExtras() == null ? new Bundle() : data.getExtras();
        String error = values.getString("error");
        if (error == null) {
            error = values.getString("error_type");
        }
        if (TextUtils.isEmpty(error)) {
            mListener.onComplete(values);
        } else if ("access_denied".equals(error) || "OAuthAccessDeniedException".equals(error)) {
            mListener.onCancel();
        } else {
            String description = values.getString("error_description");
            mListener.onWeiboException(new WeiboException(description == null ? error : error + ":" + description));
        }
    }
}
