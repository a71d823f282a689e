// Stand-in for the old Weibo SDK (not served): share API as on a phone without the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class WeiboShareAPIImpl implements IWeiboShareAPI {
    static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    static final String EXTRA_ERRMSG = "_weibo_resp_errstr";
    static final String EXTRA_TRANSACTION = "_weibo_transaction";

    private final String mAppKey;
    private boolean mRegistered;

    WeiboShareAPIImpl(Context context, String appKey) {
        mAppKey = appKey;
    }

    @Override
    public boolean registerApp() {
        mRegistered = true;
        return true;
    }

    /** The stand-in has no Weibo client to talk to. */
    @Override
    public boolean isWeiboAppInstalled() {
        return false;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        return false;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                               WeiboAuthListener listener) {
        // Always fails through the listener; the SDK instead falls back to a browser share page.
        listener.onWeiboException(new WeiboException(mRegistered
                ? "Weibo app not installed, web share unavailable (app key " + mAppKey + ")"
                : "app not registered"));
        return false;
    }

    /** Delivers a result Weibo put into the intent; false when the intent carries none. */
    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        if (intent == null || response == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return false;
        }
        BaseResponse resp = new BaseResponse();
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
        resp.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        response.onResponse(resp);
        return true;
    }
}
