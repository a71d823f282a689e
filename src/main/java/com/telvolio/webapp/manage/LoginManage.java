package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Third-party login (QQ, WeChat, Weibo). Each platform authorizes, then its user info is fetched;
 * the listener gets the platform user id and the token and user-info fields as one map.
 */
public class LoginManage {
    /** status passed to loginSuccess. */
    public static final int STATUS_SUCCESS = 200;
    private static final String SINA_REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /** Set when a Weibo login starts; MainActivity forwards onActivityResult to it. */
    public static SsoHandler mSsoHandler;
    private static LoginManage mInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Tencent mTencent;
    private String mQQAppId;
    private IWXAPI mIWXAPI;
    private String mWXAppId;
    private String mWXAppSecret;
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
            return null;
        }
        mQQAppId = appId;
        mTencent = Tencent.createInstance(appId, mContext.getApplicationContext());
        return this;
    }

    public LoginManage addWXPlatform(String appId, String appSecret) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        mWXAppId = appId;
        mWXAppSecret = appSecret;
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, appId, true);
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
        mTencent.login((Activity) mContext, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                String openid = json.optString("openid");
                String token = json.optString("access_token");
                if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token)) {
                    listener.loginError("QQ登录失败");
                    return;
                }
                String url = Uri.parse("https://graph.qq.com/user/get_user_info").buildUpon()
                        .appendQueryParameter("access_token", token)
                        .appendQueryParameter("oauth_consumer_key", mQQAppId)
                        .appendQueryParameter("openid", openid)
                        .build().toString();
                fetchUserInfo(SHARE_MEDIA.QQ, openid, toMap(json), url, listener);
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
        if (!mIWXAPI.isWXAppInstalled()) {
            listener.loginError("请先安装微信客户端");
            return;
        }
        // WXEntryActivity posts the auth code (a String, "" when denied or cancelled) on the
        // EventBus; onEventMainThread below picks it up.
        mWXListener = listener;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        if (!mIWXAPI.sendReq(req)) {
            EventBus.getDefault().unregister(this);
            mWXListener = null;
            listener.loginError("微信登录请求失败");
        }
    }

    /** WeChat auth code from WXEntryActivity. */
    public void onEventMainThread(String code) {
        final onLoginListener listener = mWXListener;
        if (listener == null) {
            return;
        }
        mWXListener = null;
        EventBus.getDefault().unregister(this);
        if (TextUtils.isEmpty(code)) {
            listener.loginError("微信授权失败");
            return;
        }
        final String tokenUrl = Uri.parse("https://api.weixin.qq.com/sns/oauth2/access_token").buildUpon()
                .appendQueryParameter("appid", mWXAppId)
                .appendQueryParameter("secret", mWXAppSecret)
                .appendQueryParameter("code", code)
                .appendQueryParameter("grant_type", "authorization_code")
                .build().toString();
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject token = getJson(tokenUrl);
                    String openid = token.getString("openid");
                    String url = Uri.parse("https://api.weixin.qq.com/sns/userinfo").buildUpon()
                            .appendQueryParameter("access_token", token.getString("access_token"))
                            .appendQueryParameter("openid", openid)
                            .build().toString();
                    Map<String, Object> info = toMap(token);
                    info.putAll(toMap(getJson(url)));
                    info.remove("openid");
                    postSuccess(listener, SHARE_MEDIA.WEIXIN, openid, info);
                } catch (Exception e) {
                    postError(listener, "微信登录失败");
                }
            }
        }.start();
    }

    private void loginSina(final onLoginListener listener) {
        AuthInfo authInfo = new AuthInfo(mContext, mSinaAppKey, SINA_REDIRECT_URL, SINA_SCOPE);
        mSsoHandler = new SsoHandler((Activity) mContext, authInfo);
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                if (!token.isSessionValid()) {
                    listener.loginError("微博授权失败 " + values.getString("code", ""));
                    return;
                }
                AccessTokenKeeper.writeAccessToken(mContext, token);
                Map<String, Object> info = new HashMap<>();
                for (String key : values.keySet()) {
                    info.put(key, String.valueOf(values.get(key)));
                }
                String url = Uri.parse("https://api.weibo.com/2/users/show.json").buildUpon()
                        .appendQueryParameter("access_token", token.getToken())
                        .appendQueryParameter("uid", token.getUid())
                        .build().toString();
                fetchUserInfo(SHARE_MEDIA.SINA, token.getUid(), info, url, listener);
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

    /** Adds the user info at url to info off the main thread, then reports on the main thread. */
    private void fetchUserInfo(final SHARE_MEDIA platform, final String uid, final Map<String, Object> info,
                               final String url, final onLoginListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    info.putAll(toMap(getJson(url)));
                    info.remove("openid");
                    postSuccess(listener, platform, uid, info);
                } catch (Exception e) {
                    postError(listener, "获取用户信息失败");
                }
            }
        }.start();
    }

    private void postSuccess(final onLoginListener listener, final SHARE_MEDIA platform, final String uid,
                             final Map<String, Object> info) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.loginSuccess(STATUS_SUCCESS, platform, uid, info);
            }
        });
    }

    private void postError(final onLoginListener listener, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.loginError(msg);
            }
        });
    }

    /**
     * GETs url and parses the JSON reply. Error replies of the three platforms (QQ "ret" != 0,
     * WeChat "errcode", Weibo "error_code") throw IOException.
     */
    private static JSONObject getJson(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            if (json.optInt("ret", 0) != 0 || json.optInt("errcode", 0) != 0 || json.has("error_code")) {
                throw new IOException("error reply: " + json);
            }
            return json;
        } finally {
            conn.disconnect();
        }
    }

    /** Flattens a JSON object; nested objects and arrays become their JSON text. */
    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value == JSONObject.NULL) {
                value = "";
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                value = value.toString();
            }
            map.put(key, value);
        }
        return map;
    }

    public interface onLoginListener {
        void loginSuccess(int status, SHARE_MEDIA platform, String uid, Map<String, Object> info);

        void loginError(String msg);
    }
}
