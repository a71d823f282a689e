/*
 * Routes URLs and bridge requests from the web page to native features: sharing, third-party
 * login, payment, dialing, SMS, QR scanning, cache clearing and push tags. The URL methods (share,
 * login, tel, sms) test a URL for their prefix. They return true when they consumed it and false
 * so the caller can try another handler. share and login parse the query into a ShareItem or
 * LoginItem and delegate to overloads that do the work, and most features are gated by a boolean
 * resource flag that shows a toast when off. Results reach the page as javascript: URLs loaded on
 * the issuing X5Browser or LocalBrowser, or, for payment, through the static
 * MainActivity.jsCallbackMethod and a local broadcast.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.kisxmyb.R;
import com.telvolio.paymentlibrary.alipay.ALPay;
import com.telvolio.paymentlibrary.wx.WXPay;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.dialog.ClearCacheDialog;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.momo.zxing.activity.CaptureActivity;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * @Description 来辨别每一个URL请求做不同的操作
 */
public class OverrideUrlUtils {
    /**
     * Shared by every cleanCache call and closed by handler. A dialog that is already showing is
     * reused instead of opening a second one.
     */
    private static ClearCacheDialog dialog;
    /**
     * @param mContext
     * @param view
     * @param url
     * @return 返回true, 说明是分享操作
     * @Description 分享
     */
    public static boolean share(Context mContext, ViewGroup view, String url) {
        X5Browser x5Browser = null;
        LocalBrowser localBrowser = null;
        if (view instanceof X5Browser) {
            x5Browser = (X5Browser) view;
        }
        if (view instanceof LocalBrowser) {
            localBrowser = (LocalBrowser) view;
        }
        // Only the two browser wrappers are supported. Any other ViewGroup makes share return
        // false, leaving the URL unhandled.
        if (x5Browser == null && localBrowser == null) {
            return false;
        } else if (url.contains("http://local/share?")) {
            //先拆分参数，再按页面编码逐个解码，值里编码过的 & 不会截断参数
            String charset = AppConfig.getInstance(mContext).getCharset();
            Map<String, String> params = URLStringUtils.paramToMap(url, charset);
            // A matching URL with no usable parameters is still reported as handled, but no share
            // panel opens.
            if (params == null || params.isEmpty())
                return true;
            // Keys absent from the query come back null and go into the ShareItem unchanged.
            String title = params.get("title");
            String content = params.get("content");
            String imageurl = params.get("imageurl");
            String targetUrl = params.get("targetUrl");
            ShareItem shareItem = new ShareItem(title, content, imageurl, targetUrl, "");
            // The flag value 0 is passed through to ShareManage.setShareContent untouched.
            share(mContext, shareItem, 0);
            return true;
        }
        return false;
    }

    /**
     * Returns true on every path, including feature-off and offline, so callers always treat the
     * request as consumed.
     */
    public static boolean share(Context mContext, ShareItem shareItem, int flag) {
        boolean isShare = mContext.getResources().getBoolean(R.bool.is_share);
        if (!isShare) {
            Utils.showToast(mContext, "你没有开通分享功能哦!");
            return true;
        }
        // A result of 0 from isNetworkAvailable is treated as no connection.
        if (Utils.isNetworkAvailable(mContext) == 0) {
            Utils.showToast(mContext, "请链接网络！");
            return true;
        }

        // A platform is registered only when all of its resource keys are non-empty. For example,
        // with WX_APP_ID set but WX_AppSecret empty, WEIXIN and WEIXIN_TIMELINE go to show as
        // null.
        String QQ_APP_ID = mContext.getResources().getString(R.string.QQ_APP_ID);
        String QQ_AppSecret = mContext.getResources().getString(R.string.QQ_AppSecret);
        String WX_APP_ID = mContext.getResources().getString(R.string.WX_APP_ID);
        String WX_AppSecret = mContext.getResources().getString(R.string.WX_AppSecret);
        String sinaAppKey = mContext.getResources().getString(R.string.SINA_APP_KEY);
        boolean hasQQ = false;
        boolean hasWEI_XIN = false;
        boolean hasSina = false;
        ShareManage shareManage = ShareManage.getInstance(mContext);
        // One QQ key pair registers two targets, QZone and QQ.
        if (!TextUtils.isEmpty(QQ_APP_ID) && !TextUtils.isEmpty(QQ_AppSecret)) {
            shareManage.addQQQZonePlatform(QQ_APP_ID, QQ_AppSecret)
                    .addQQPlatform(QQ_APP_ID, QQ_AppSecret);
            hasQQ = true;
        }
        if (!TextUtils.isEmpty(WX_APP_ID) && !TextUtils.isEmpty(WX_AppSecret)) {
            shareManage.addWXPlatform(WX_APP_ID, WX_AppSecret);
            hasWEI_XIN = true;
        }
        if (!TextUtils.isEmpty(sinaAppKey)) {
            shareManage.addSinaPlatform(sinaAppKey);
            hasSina = true;
        }
        // Saved in the static field before the panel opens. Each call overwrites the previous
        // value.
        qqShareCB = shareItem.callbackMethod;
        shareManage.setShareContent(shareItem.title,
                shareItem.content,
                shareItem.imageurl,
                shareItem.targetUrl, flag);
        // Unconfigured platforms are passed as null slots. BROWSER and COPY are passed
        // unconditionally.
        shareManage.show(hasWEI_XIN ? SHARE_MEDIA.WEIXIN : null,
                hasWEI_XIN ? SHARE_MEDIA.WEIXIN_TIMELINE : null,
                hasQQ ? SHARE_MEDIA.QQ : null,
                hasQQ ? SHARE_MEDIA.QZONE : null,
                hasSina ? SHARE_MEDIA.SINA : null,
                SHARE_MEDIA.BROWSER,
                SHARE_MEDIA.COPY
        );
        return true;
    }

    /**
     * JS callback name from the most recent share(Context, ShareItem, int) call.
     */
    public static String qqShareCB;

    /**
     * @Description 登陆
     */
    public static boolean login(Context mContext, ViewGroup view, String url) {
        String loginStr = "http://local/login?";
        if (url.contains(loginStr)) {
            // Treats everything past the prefix length as the raw query text.
            String parameter = url.substring(loginStr.length());
            /*************************************
             * url里边传递的参数，
             *  platform	登录平台，QQ、WEIXIN，其他按新浪处理
             *  forwardurl	登陆成功地址(GET方式传输)
             *  callbackMethod	JS回调方法
             ***************************************/
            String platformStr = "";
            String forwardurl = "";
            String callbackMethod = "";
            if (!TextUtils.isEmpty(parameter)) {
                // Segments are split on & and never URL-decoded. For example,
                // "platform=qq&callbackMethod='onLogin'" yields platformStr "QQ" and
                // callbackMethod "onLogin" with the quotes stripped.
                String[] params = parameter.split("&");
                for (int i = 0; i < params.length; i++) {
                    if (params[i].startsWith("platform=")) {
                        platformStr = params[i].substring("platform=".length()).toUpperCase();
                    } else if (params[i].contains("forwardurl=")) {
                        forwardurl = params[i].substring("forwardurl=".length()).replace("'", "");
                    } else if (params[i].contains("callbackMethod=")) {
                        callbackMethod = params[i].substring("callbackMethod=".length()).replace("'", "");
                    }
                }
                // Login starts only for a non-empty query. A bare prefix is still reported as
                // handled.
                LoginItem loginItem = new LoginItem(platformStr, forwardurl, callbackMethod);
                OverrideUrlUtils.login(mContext, view, loginItem);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the selected platform's keys are missing. A disabled feature, a null
     * manager and a started login all return true.
     */
    public static boolean login(final Context mContext, ViewGroup webView, LoginItem loginItem) {
        boolean isLogin = mContext.getResources().getBoolean(R.bool.is_login);
        if (!isLogin) {
            Utils.showToast(mContext, "你没有开通联合登陆功能哦!");
            return true;
        }
        String QQ_APP_ID = mContext.getResources().getString(R.string.QQ_APP_ID);
        String QQ_AppSecret = mContext.getResources().getString(R.string.QQ_AppSecret);
        String WX_APP_ID = mContext.getResources().getString(R.string.WX_APP_ID);
        String WX_AppSecret = mContext.getResources().getString(R.string.WX_AppSecret);
        String SINA_APP_KEY = mContext.getResources().getString(R.string.SINA_APP_KEY);

        //登录平台，QQ、微信，其他按新浪微博处理
        if (loginItem.platform.equalsIgnoreCase("QQ")) {
            if (QQ_APP_ID.isEmpty() || QQ_AppSecret.isEmpty()) {
                Utils.showToast(mContext, "请检查QQ_APP_ID或者QQ_AppSecret是否配置正确");
                return false;
            }
            // A null manager from registration ends the call before any login is attempted.
            LoginManage loginManage = LoginManage.getInstance(mContext).addQQPlatform(QQ_APP_ID, QQ_AppSecret);
            if (loginManage == null) return true;
        } else if (loginItem.platform.equalsIgnoreCase("WEIXIN")) {
            if (WX_APP_ID.isEmpty() || WX_AppSecret.isEmpty()) {
                Utils.showToast(mContext, "请检查WX_APP_ID或者WX_AppSecret是否配置正确");
                return false;
            }
            LoginManage loginManage = LoginManage.getInstance(mContext).addWXPlatform(WX_APP_ID, WX_AppSecret);
            if (loginManage == null) return true;
        } else {
            if (SINA_APP_KEY.isEmpty()) {
                Utils.showToast(mContext, "请检查SINA_APP_KEY是否配置正确");
                return false;
            }
            LoginManage loginManage = LoginManage.getInstance(mContext).addSinaPlatform(SINA_APP_KEY);
            if (loginManage == null) return true;
        }
        // Runs the login on the same singleton the platform was just registered with. The outcome
        // arrives asynchronously in the listener below.
        LoginManage.getInstance(mContext).login(loginItem.getPlatform(), new LoginManage.onLoginListener() {
            @Override
            public void loginSuccess(int status, SHARE_MEDIA platform, String uid, Map<String, Object> info) {
                //有forwardurl时以GET方式跳转到该地址，否则把登录信息回传给JS回调方法
                try {
                    X5Browser x5Browser = null;
                    LocalBrowser localBrowser = null;
                    if (webView instanceof X5Browser) {
                        x5Browser = (X5Browser) webView;
                    }
                    if (webView instanceof LocalBrowser) {
                        localBrowser = (LocalBrowser) webView;
                    }
                    // Results are delivered only to the two browser types. For any other view, a
                    // successful login produces no page-visible effect.
                    if (x5Browser != null || localBrowser != null) {
                        String path = loginItem.forwardurl;
                        if (loginItem.forwardurl != null && !TextUtils.isEmpty(loginItem.forwardurl)) {
                            StringBuilder url = new StringBuilder(path);
                            if (!path.contains("?")) {
                                url.append("?");
                            } else {
                                if (!path.trim().endsWith("&")) {
                                    url.append("&");
                                }
                            }
                            url.append("platform").append("=").append(platform.toString()).append("&");
                            //platform:授权平台
                            //openid:第三方平台的用户唯一标识
                            //其余参数为平台返回的用户信息
                            url.append("openid").append("=").append(uid).append("&");
                            // Only the values are UTF-8 URL-encoded. Keys, platform and uid go in
                            // raw, and the finished URL ends with a trailing &.
                            for (Map.Entry<String, Object> entry : info.entrySet()) {
                                url.append(entry.getKey()).append("=")
                                        .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"))

                                        .append("&");
                            }
                            // Navigates whichever browser type issued the request.
                            if (x5Browser != null) {
                                x5Browser.loadUrl(url.toString());
                            } else {
                                localBrowser.loadUrl(url.toString());
                            }
                        } else if (!TextUtils.isEmpty(loginItem.callbackMethod)) {
                            // Writes platform and openid into the info map itself, then serializes
                            // the whole map with Gson as the single JSON argument passed to the
                            // page callback.
                            info.put("platform", platform.toString());
                            info.put("openid", uid.toString());
                            Gson gson = new Gson();
                            String result = gson.toJson(info);
                            String js = JavaScriptUtils.callbackFunction(loginItem.callbackMethod, result);
                            JavaScriptUtils.postJsInWebView(mContext, webView, js);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // URLEncoder throws this only for an unsupported charset. UTF-8 is one every
                    // Java platform must provide.
                    e.printStackTrace();
                }
            }

            @Override
            public void loginError(String errorMsg) {
                // Failures are shown as a toast only; the page callback is not invoked.
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    /**
     * 支付宝/微信支付
     *
     * @param context
     * @param webView
     * @param payModel
     */
    public static void pay(Context context, ViewGroup webView, PayModel payModel) {
        // Feature-off and offline cases return silently apart from a toast, so the page gets no
        // callback for them.
        boolean isPay = context.getResources().getBoolean(R.bool.is_pay);
        if (!isPay) {
            Utils.showToast(context, "你没有开通支付功能哦!");
            return;
        }
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "请链接网络！");
            return;
        }
        // Paytype is compared case-insensitively. Types other than WEIXIN and ALIPAY, or an empty
        // forwardurl, do nothing.
        if (payModel.getPaytype().equalsIgnoreCase("WEIXIN")) {
            // For WEIXIN, forwardurl carries the order data handed to WXPay.pay. A JSONException
            // from it is treated as malformed payment data.
            if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                String appid = context.getResources().getString(R.string.wx_app_id);
                if (TextUtils.isEmpty(appid)) {
                    Utils.showToast(context, "你没有填写微信APP_ID!");
                    return;
                }
                try {
                    // Checks by reflection that the app package contains wxapi.WXPayEntryActivity.
                    // If it is absent, payment stops with a toast.
                    String className = context.getPackageName() + ".wxapi.WXPayEntryActivity";
                    Class.forName(className);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "微信文件缺失!", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXPay wxPay = new WXPay();
                try {
                    // Stored statically before the pay call. Each payment request overwrites the
                    // callback name of the previous one.
                    MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                    wxPay.pay(context, appid, payModel.getForwardurl());
                } catch (JSONException e) {
                    e.printStackTrace();
                    //订单数据无法解析：提示用户，并按支付失败(-1)回调页面
                    Utils.showToast(context, "支付数据格式错误！");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MainActivity.PAY_ACTION).putExtra("code", "-1"));
                }
            }
        } else if (payModel.getPaytype().equalsIgnoreCase("ALIPAY")) {
            // Same flow as WEIXIN, but with no app-id or entry-class checks and no JSONException
            // handling here.
            if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                ALPay alPay = new ALPay();
                alPay.pay(context, payModel.getForwardurl());
            }
        }
    }

    /**
     * 给网页JS传回支付结果
     *
     * @param msg
     * @param payModel
     */
    private static void result(final String msg, final WebView view, final PayModel payModel) {
        if (payModel.getCallbackMethod() == null || TextUtils.isEmpty(payModel.getCallbackMethod()))
            return;
        view.post(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:" + payModel.getCallbackMethod() + "('" + msg + "')";
                view.loadUrl(url);
            }
        });
    }

    /**
     * 打电话
     *
     * @param mContext
     * @param url
     * @return true 已经操作过了
     */
    public static boolean tel(Context mContext, String url) {
        // Matches any URL containing "tel:". The dialer opens only when Utils.getUserPermission
        // returns false for CALL_PHONE; otherwise the URL is returned as unhandled.
        String tel = "tel:";
        if (url.contains(tel)
                && !Utils.getUserPermission(mContext, 104, Manifest.permission.CALL_PHONE, "电话")) {
            Uri uriTel = Uri.parse(url);
            // ACTION_DIAL fills in the number in the dialer without placing the call.
            Intent intentTel = new Intent(Intent.ACTION_DIAL, uriTel);
            mContext.startActivity(intentTel);
            return true;
        }
        return false;
    }

    /**
     * Created with the looper of the thread that first initializes this class. Every message,
     * whatever its what value, dismisses the shared dialog.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
        }
    };

    /**
     * Requires the is_clear_cache flag and a supported browser. Otherwise it returns after at most
     * a toast.
     */
    public static void cleanCache(final Context mContext, ViewGroup webView) {
        boolean ifClearCache = mContext.getResources().getBoolean(R.bool.is_clear_cache);
        if (!ifClearCache) {
            Utils.showToast(mContext, "您没有开通此功能哦");
            return;
        }
        X5Browser x5Browser = null;
        LocalBrowser localBrowser = null;
        if (webView instanceof X5Browser) {
            x5Browser = (X5Browser) webView;
        }
        if (webView instanceof LocalBrowser) {
            localBrowser = (LocalBrowser) webView;
        }
        if (x5Browser == null && localBrowser == null) {
            return;
        }
        final X5Browser finalX5Browser = x5Browser;
        final LocalBrowser finalLocalBrowser = localBrowser;
        // Posting to the browser's queue runs the dialog and cache calls on that view's thread
        // instead of the caller's.
        if (finalX5Browser != null) {
            finalX5Browser.post(new Runnable() {
                @Override
                public void run() {
                    // A new dialog is built only when none is on screen, so repeated taps do not
                    // stack dialogs.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new ClearCacheDialog(mContext);
                        dialog.show();
                    }
                    //清理X5缓存
                    finalX5Browser.clearCache(true);
                    //清理app缓存
                    X5Browser.clearCacheFolder(mContext);
                    // Queued after both clears return, so the dialog stays up for the clearing
                    // time plus one second.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            });
        }
        // Same sequence as the X5 branch, using the LocalBrowser cache methods.
        if (finalLocalBrowser != null) {
            finalLocalBrowser.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new ClearCacheDialog(mContext);
                        dialog.show();
                    }
                    //清理WebView缓存
                    finalLocalBrowser.clearCache(true);
                    //清理app缓存
                    LocalBrowser.clearCacheFolder(mContext);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            });
        }
    }

    /**
     * 二维码
     *
     * @param context
     * @return
     */
    public static boolean qrcoder(Context context) {
        // Returns true whether or not the feature is enabled, so the request always counts as
        // handled.
        boolean isQRCode = context.getResources().getBoolean(R.bool.is_qrcode);
        if (isQRCode) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
        } else {
            Utils.showToast(context, "您没有开通扫一扫功能哦!");
        }
        return true;
    }

    /**
     * 扫一扫 响应JS方法
     * @param cb
     * @param context
     * @return
     */
    public static boolean qrcoderWithCallback(Context context,String cb) {
            // The context must be an Activity, and a MainActivity on the permission paths because
            // of the casts. Without camera permission it prompts and returns false instead of
            // scanning.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // A non-empty permission_camera_key in SPUtils means the permission was requested
                // before. The settings dialog appears only if it was asked before and the system
                // reports that no rationale should be shown, typically after the user chose not to
                // be asked again.
                String cameraKey = (String) SPUtils.get(context, "permission_camera_key", "");
                if (!TextUtils.isEmpty(cameraKey) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(context)
                            .setMessage("需要您开启相机权限!")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //跳转到系统设置权限页面
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Opens this app's system details page with request code 1100.
                                    // Any permission change there comes back through
                                    // MainActivity's activity result.
                                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);
                                    ((MainActivity) context).startActivityForResult(intent, 1100);
                                }
                            })
                            .create()
                            .show();
                } else {
                    // Records the first request so a later denial can be recognized as permanent
                    // by the branch above.
                    if (TextUtils.isEmpty(cameraKey)) {
                        SPUtils.put(context, "permission_camera_key", "1");
                    }
                    //首次申请或需要向用户说明时，请求相机权限
                    ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.CAMERA}, 110);
                }
                return false;
            }
            // Passes the JS callback name as the "callback" extra and uses request code 1000, so
            // the scan result returns to the hosting Activity.
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.putExtra("callback", cb);
            ((Activity) context).startActivityForResult(intent, 1000);
        return true;
    }
    /**
     * 打开短信
     *
     * @param mContext
     * @param url
     * @return true 已经操作过了
     */
    public static boolean sms(Context mContext, String url) {
        // Rewrites the URL for ACTION_SENDTO. For example, "sms:123" becomes "smsto:123", since
        // the substring drops the prefix length from the start of the URL.
        String sms = "sms:";
        if (url.contains(sms)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url.substring(sms.length())));
            mContext.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void setTag(final Context context, final ViewGroup webView, final TagPushModel model) {
        // Copies the tags into a HashSet, which collapses duplicates and does not keep their
        // order.
        Set<String> tag = new HashSet<>();
        for (String t : model.getTag()) {
            tag.add(t);
        }
        AppConfig appconfig = AppConfig.getInstance(context);
        // Tags are sent only when both push and tag push are enabled in AppConfig; otherwise the
        // page gets no callback.
        if (!appconfig.isPush || !appconfig.isPushTag) {
            return;
        }
        if(AppConfig.JPUSH_TYPE.equals(appconfig.pushType)){
            JPushInterface.setTags(context, tag, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    // A JPush response code of 0 is reported to the page as "0", and any other
                    // code as "1".
                    if (responseCode == 0) {
                        setTagResult(webView, model.getCallbackMethod(), "0");
                    } else {
                        setTagResult(webView, model.getCallbackMethod(), "1");
                    }
                }
            });
        }else if(AppConfig.MI_PUSH_TYPE.equals(appconfig.pushType)){
        }else if(AppConfig.HM_PUSH_TYPE.equals(appconfig.pushType)){
            
        }
    }

    /**
     * Delivers msg to the named page function as javascript:callback('msg'). Nothing is sent if
     * the view is neither browser type.
     */
    private static void setTagResult(final ViewGroup webView, final String callback, final String msg) {
        X5Browser x5Browser = null;
        LocalBrowser localBrowser = null;
        if (webView instanceof X5Browser) {
            x5Browser = (X5Browser) webView;
        }
        if (webView instanceof LocalBrowser) {
            localBrowser = (LocalBrowser) webView;
        }
        if (x5Browser == null && localBrowser == null) {
            return;
        }
        final X5Browser finalX5Browser = x5Browser;
        final LocalBrowser finalLocalBrowser = localBrowser;
        //给前端反馈打标签结果
        if (finalX5Browser != null) {
            // The javascript: URL is loaded from the browser's own queue because gotResult may
            // arrive on a different thread.
            finalX5Browser.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:" + callback + "('" + msg + "')";
                    finalX5Browser.loadUrl(url);
                }
            });
        }
        if (finalLocalBrowser != null) {
            finalLocalBrowser.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:" + callback + "('" + msg + "')";
                    finalLocalBrowser.loadUrl(url);
                }
            });
        }
    }
}
