/*
 * Runs third-party login for QQ, WeChat and Weibo through one shared instance. Each platform is
 * first set up with its add...Platform method. login then routes by platform name and reports a
 * not-configured error for a platform that was never added. QQ and Weibo answer through their SDK
 * listeners. WeChat answers later through an EventBus String event, so its listener is parked in
 * mWXListener, and the instance is registered on EventBus only while a WeChat login is pending. A
 * valid Weibo token is also saved through AccessTokenKeeper.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Third-party login (QQ, WeChat, Weibo). The listener gets the platform user id and the fields of
 * the platform's authorization answer as one map.
 */
public class LoginManage {
    /** status passed to loginSuccess. */
    public static final int STATUS_SUCCESS = 200;
    private static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Weibo permission scopes, joined into one comma-separated string for AuthInfo.
     */
    private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /** Set when a Weibo login starts; MainActivity forwards onActivityResult to it. */
    public static SsoHandler mSsoHandler;
    private static LoginManage mInstance;

    private Context mContext;
    /**
     * Each stays null until its add...Platform call gets a non-empty id. login checks for null
     * before using it.
     */
    private Tencent mTencent;
    private IWXAPI mIWXAPI;
    private String mSinaAppKey;
    /** Listener of the WeChat login waiting for its auth code. */
    private onLoginListener mWXListener;

    private LoginManage(Context context) {
        mContext = context;
    }

    /** The Context of the latest call is kept; QQ and Weibo login need it to be an Activity. */
    public static LoginManage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginManage(context);
        }
        mInstance.mContext = context;
        return mInstance;
    }

    public LoginManage addQQPlatform(String appId, String appSecret) {
        if (TextUtils.isEmpty(appId)) {
            // Returns null instead of this for an empty appId and leaves any earlier mTencent in
            // place.
            return null;
        }
        // Each call builds a new Tencent instance, which replaces the previous one.
        mTencent = Tencent.createInstance(appId, mContext.getApplicationContext());
        return this;
    }

    public LoginManage addWXPlatform(String appId, String appSecret) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, appId, true);
        // Registers the app id with WeChat so that later sendReq calls are accepted.
        mIWXAPI.registerApp(appId);
        return this;
    }

    public LoginManage addSinaPlatform(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return null;
        }
        mSinaAppKey = appKey;
        return this;
    }

    /** "QQ" and "WEIXIN" (any case) pick those platforms; anything else logs in with Weibo. */
    public void login(String platform, onLoginListener listener) {
        // Matching ignores case. For example, "qq" picks QQ, "WeiXin" picks WeChat, and null or
        // "SINA" picks Weibo.
        if ("QQ".equalsIgnoreCase(platform)) {
            if (mTencent == null) {
                listener.loginError("QQ平台未配置");
            } else {
                loginQQ(listener);
            }
        } else if ("WEIXIN".equalsIgnoreCase(platform)) {
            if (mIWXAPI == null) {
                listener.loginError("微信平台未配置");
            } else {
                loginWX(listener);
            }
        } else {
            if (mSinaAppKey == null) {
                listener.loginError("新浪微博平台未配置");
            } else {
                loginSina(listener);
            }
        }
    }

    private void loginQQ(final onLoginListener listener) {
        // mContext must be an Activity. "all" asks QQ for every permission scope.
        mTencent.login((Activity) mContext, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                String openid = json.optString("openid");
                String token = json.optString("access_token");
                // A reply without openid or access_token counts as a failed login.
                if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token)) {
                    listener.loginError("QQ登录失败");
                    return;
                }
                Map<String, Object> info = toMap(json);
                // openid moves out of the map into the uid argument. For example,
                // {"openid":"A","access_token":"T"} gives uid "A" and info {access_token: "T"}.
                info.remove("openid");
                listener.loginSuccess(STATUS_SUCCESS, SHARE_MEDIA.QQ, openid, info);
            }

            @Override
            public void onError(UiError uiError) {
                listener.loginError(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                listener.loginError("取消登录");
            }
        });
    }

    private void loginWX(onLoginListener listener) {
        // Checked before registering on EventBus, so an early exit leaves nothing to undo.
        if (!mIWXAPI.isWXAppInstalled()) {
            listener.loginError("请先安装微信客户端");
            return;
        }
        // WXEntryActivity posts the auth code (a String, "" when denied or cancelled) on the
        // EventBus; onEventMainThread below picks it up.
        mWXListener = listener;
        // Guarded because EventBus throws when the same subscriber registers twice, which a second
        // login started before the first is answered would cause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time in milliseconds is sent as the state value. It is not checked when the
        // code comes back.
        req.state = String.valueOf(System.currentTimeMillis());
        // If the request cannot be sent, registration and the parked listener are undone so that
        // no stray String event completes a later login.
        if (!mIWXAPI.sendReq(req)) {
            EventBus.getDefault().unregister(this);
            mWXListener = null;
            listener.loginError("微信登录请求失败");
        }
    }

    /** WeChat auth code from WXEntryActivity. */
    public void onEventMainThread(String code) {
        // EventBus delivers every String posted on the default bus to this method, on the main
        // thread, while the instance is registered. A null listener means no WeChat login is
        // pending.
        final onLoginListener listener = mWXListener;
        if (listener == null) {
            return;
        }
        // Cleared and unregistered before the listener runs, so the listener may start a new login
        // at once.
        mWXListener = null;
        EventBus.getDefault().unregister(this);
        if (TextUtils.isEmpty(code)) {
            listener.loginError("微信授权失败");
            return;
        }
        // The code is the answer of WeChat's authorization; the page's server exchanges it.
        Map<String, Object> info = new HashMap<>();
        info.put("code", code);
        // WeChat gives no user id here, so uid is "" and info holds only the code.
        listener.loginSuccess(STATUS_SUCCESS, SHARE_MEDIA.WEIXIN, "", info);
    }

    private void loginSina(final onLoginListener listener) {
        AuthInfo authInfo = new AuthInfo(mContext, mSinaAppKey, SINA_REDIRECT_URL, SINA_SCOPE);
        // Stored in the static field so the host can forward the authorization result to it.
        mSsoHandler = new SsoHandler((Activity) mContext, authInfo);
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                // An invalid session is reported with the returned "code" value, or "" when it is
                // absent.
                if (!token.isSessionValid()) {
                    listener.loginError("微博授权失败 " + values.getString("code", ""));
                    return;
                }
                // The token is saved before the listener runs, so the listener can already read it
                // back.
                AccessTokenKeeper.writeAccessToken(mContext, token);
                Map<String, Object> info = new HashMap<>();
                for (String key : values.keySet()) {
                    // Every value becomes a String, including null, which becomes "null".
                    info.put(key, String.valueOf(values.get(key)));
                }
                listener.loginSuccess(STATUS_SUCCESS, SHARE_MEDIA.SINA, token.getUid(), info);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                listener.loginError(e.getMessage());
            }

            @Override
            public void onCancel() {
                listener.loginError("取消登录");
            }
        });
    }

    /** Flattens a JSON object; nested objects and arrays become their JSON text. */
    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value == JSONObject.NULL) {
                // JSON null becomes "" so that listeners never see JSONObject.NULL.
                value = "";
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                // Numbers and booleans keep their types, while nested JSON is stored as text. For
                // example, {"a":{"b":1}} maps "a" to "{"b":1}".
                value = value.toString();
            }
            map.put(key, value);
        }
        return map;
    }

    public interface onLoginListener {
        /**
         * Every success path here passes STATUS_SUCCESS. uid is "" for WeChat.
         */
        void loginSuccess(int status, SHARE_MEDIA platform, String uid, Map<String, Object> info);

        void loginError(String msg);
    }
}
