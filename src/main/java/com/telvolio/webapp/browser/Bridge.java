/*
 * Exposes native Android features to page JavaScript: each @JavascriptInterface method is called
 * from script on a background bridge thread rather than the UI thread. Many methods first check a
 * feature switch, either in AppConfig or in a boolean resource. They then hand the work to helpers
 * such as OverrideUrlUtils, ShareManage, DownPicUtil and the WebViewJavaScripteCallback listener.
 * Results go back to the page as a "javascript:" call to a function the caller names, posted to
 * whichever browser view Utils.isLocalWebview says is active, LocalBrowser or X5Browser. Work that
 * touches views is moved to the UI thread with webview.post. Callback names and scan settings are
 * kept in AppConfig and in static Constants fields that outlive a single call.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.tencent.open.utils.ThreadManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Bridge {

    /**
     * Must be an Activity, not a plain Context, because startActivityForResult and the
     * ActivityCompat permission calls below need one; also used for toasts, dialogs and resources.
     */
    public Activity context;
    /**
     * Declared as ViewGroup but cast to LocalBrowser or X5Browser wherever script is posted, a URL
     * is read or a hit test is done, so its real type must agree with Utils.isLocalWebview or the
     * cast throws ClassCastException. post() on it is how bridge calls reach the UI thread.
     */
    public ViewGroup webview;

    /**
     * Receives UI-level requests such as orientation, bars, menus, image taps, location and
     * fingerprint; some methods test it for null, others call it directly and so need it set.
     */
    private WebViewJavaScripteCallback jsCallback;

    /**
     * No argument is checked; a null jsCallback is tolerated only by the methods that test it
     * before use.
     */
    public Bridge(Activity context, ViewGroup webview, WebViewJavaScripteCallback jsCallback) {
        this.context = context;
        this.webview = webview;
        this.jsCallback = jsCallback;
    }


    /**
     * Only writes: the page description is stored in the AppConfig singleton and nothing is
     * returned to the page.
     */
    @JavascriptInterface
    public void getDescription(String description) {
        AppConfig.getInstance(context).setDescription(description);
    }

    /**
     * Derives a charset and stores it in AppConfig. Example: "text/html; charset=gbk" keeps
     * everything after the first "charset=", giving "gbk", and any text after the value stays
     * attached. Input without that prefix, such as "utf-8", is stored unchanged, and null or empty
     * falls back to "utf-8".
     */
    @JavascriptInterface
    public void getCharset(String html) {
        String charset;
        if (TextUtils.isEmpty(html)) {
            charset = "utf-8";
        } else if (html.contains("charset=")) {
            String prefix = "charset=";
            charset = html.substring(html.indexOf(prefix) + prefix.length());
        } else charset = html;
        AppConfig.getInstance(context).setCharset(charset);
    }

    /**
     * js注入成功后通知页面
     */
    @JavascriptInterface
    public void injectOk() {
        // Calls appFinishiLoad() in the page to signal that the injected script is in place; the
        // cast follows Utils.isLocalWebview because both browser types offer postJs but share no
        // declared type here.
        String js = "javascript:appFinishiLoad()";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);

        }
    }

    /**
     * 分享
     *
     * @param share
     */
    @JavascriptInterface
    public void share(String share) {
        // Sharing is refused only when both isShare and isShareByPlatform are off; either switch
        // alone lets the call continue.
        if (!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        final ShareItem shareItem;
        try {
            // Malformed JSON and a null input both end in the catch: a null parse result makes the
            // field reads throw a NullPointerException, which also shows the format-error toast.
            shareItem = gson.fromJson(share, ShareItem.class);
            // Content is checked before title, so when both are empty only the content message
            // appears.
            if ((shareItem.content == null || shareItem.content.equals(""))) {
                Utils.showToast(context, "分享内容不能为空！");
                return;
            } else if (shareItem.title == null || shareItem.title.equals("")) {
                Utils.showToast(context, "分享标题不能为空！");
                return;
            } else {
                // With no platform the generic share path runs with mode 0. With a platform, the
                // matching SHARE_MEDIA constant is used instead. Both paths are posted so the
                // share UI starts on the UI thread.
                if (TextUtils.isEmpty(shareItem.platform))
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.share(context, shareItem, 0);
                        }
                    });
                else {
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            // Linear search comparing constant names ignoring case; the first
                            // match shares and breaks. A platform that matches no constant, e.g.
                            // "foo", does nothing and shows no message.
                            for (SHARE_MEDIA shareMedia : SHARE_MEDIA.values()
                                    ) {
                                if (shareMedia.toString().equalsIgnoreCase(shareItem.platform)) {
                                    ShareManage.getInstance(context).shareByPlatform(shareMedia, shareItem.title, shareItem.content, shareItem.targetUrl, shareItem.imageurl, 0, shareItem.callbackMethod);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Utils.showToast(context, "分享数据格式错误！");
        }
    }

    /**
     * Downloads the picture named in imageurl to a saveImage folder on external storage, then
     * shares the local file through OverrideUrlUtils.share with mode 1; every call uses the same
     * file name.
     */
    @JavascriptInterface
    public void shareImage(String share) {
        if (!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        final Gson gson = new Gson();
        final ShareItem shareItem;
        try {
            shareItem = gson.fromJson(share, ShareItem.class);
            if (shareItem.imageurl.equals("") || shareItem.imageurl == null) {
                Utils.showToast(context, "分享图片不能为空！");
            } else {
                // Example path: external storage root + "/" + package name + "/saveImage/", such
                // as /storage/emulated/0/com.example/saveImage/.
                String sdPath = Environment.getExternalStorageDirectory()
                        + File.separator + context.getPackageName()
                        + "/saveImage/";
                // The single-file result arrives asynchronously in getDownPath; onDownPath is the
                // multi-file callback and is left empty for this one-image download.
                DownPicUtil.downPic(shareItem.imageurl, sdPath, "shareImae.png",
                        new DownPicUtil.DownFinishListener() {
                            @Override
                            public void getDownPath(final String path) {
                                webview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty path is treated as a failed download; only on
                                        // success is imageurl replaced by the local path before
                                        // sharing.
                                        if (!TextUtils.isEmpty(path)) {
                                            shareItem.imageurl = path;
                                        } else {
                                            Utils.showToast(context, "图片地址有误，请重新尝试！");
                                            return;
                                        }
                                        OverrideUrlUtils.share(context, shareItem, 1);
                                    }
                                });
                            }

                            @Override
                            public void onDownPath(List<String> filesPath) {

                            }
                        });
            }
        } catch (Exception e) {
            Utils.showToast(context, "分享数据格式错误！");
        }
    }

    /**
     * Shares a capture of the current view instead of a downloaded picture, using mode 2 in both
     * the generic and the per-platform path.
     */
    @JavascriptInterface
    public void shareCutImage(String share) {
        if (!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Continues only when PermissionUtils reports storage access; otherwise the method ends
        // silently and the page must call again once permission exists.
        if (PermissionUtils.permissionStorageHandle(context, 1230, 123)) {
            Gson gson = new Gson();
            final ShareItem shareItem;
            try {
                shareItem = gson.fromJson(share, ShareItem.class);
                // The capture is saved by Utils.saveCurrentImage; this code treats an empty
                // returned path as failure and shows the retry toast.
                String sdPath = Utils.saveCurrentImage(webview, context);
                if (!sdPath.equals("")) {

                    // The captured file path replaces any imageurl the page sent in the JSON.
                    shareItem.imageurl = sdPath;
                    if (TextUtils.isEmpty(shareItem.platform)) {
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.share(context, shareItem, 2);
                            }
                        });
                    } else {
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                for (SHARE_MEDIA shareMedia : SHARE_MEDIA.values()
                                        ) {
                                    if (shareMedia.toString().equalsIgnoreCase(shareItem.platform)) {
                                        ShareManage.getInstance(context).shareByPlatform(shareMedia, shareItem.title, shareItem.content, shareItem.targetUrl, shareItem.imageurl, 2, shareItem.callbackMethod);
                                        break;
                                    }
                                }
                            }
                        });
                    }
                } else Utils.showToast(context, "获取图片失败，请重新尝试！");

            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }
    }


    /**
     * //分享多个图片
     *
     * @param images      多张图片的集合
     * @param description 朋友圈显示描述信息
     */
    @JavascriptInterface
    public void shareMultiImage(String images, final String description) {

        // Unlike the other share methods this one checks only isShare, so isShareByPlatform alone
        // does not enable it.
        if (!AppConfig.getInstance(context).isShare) {
            Toast.makeText(context, "请先开启分享功能!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both the URL list and the description are required; missing either returns without any
        // message.
        if (TextUtils.isEmpty(images) || TextUtils.isEmpty(description)) {
            return;
        }
        // images is a comma-separated URL list: "a.png,b.png" gives two entries. Between 1 and 10
        // entries are accepted; 11 or more return silently.
        final String[] imageURls = images.split(",");
        if (imageURls.length < 1 || imageURls.length > 10) {
            return;
        }

        String cachePath = Constants.CACHE_PATH;
        // getDownPath only logs a single path here; the batch result comes through onDownPath with
        // the list of downloaded files.
        DownPicUtil.DownFinishListener listener = new DownPicUtil.DownFinishListener() {
            @Override
            public void getDownPath(String path) {
                L.e(path);
            }

            @Override
            public void onDownPath(final List<String> filesPath) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list is reported as a download failure; otherwise the files and
                        // description are handed to ShareManage.sharePicsToWXFriendCircle on the
                        // UI thread.
                        if (filesPath.isEmpty()) {
                            Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
                        } else if (filesPath.size() < 1) {
                            Toast.makeText(context, "可支持分享图片必须大于1", Toast.LENGTH_SHORT).show();
                        } else {
                            ShareManage.sharePicsToWXFriendCircle(context, description, filesPath);
                        }
                    }
                });
            }
        };
        DownPicUtil.loadPics(imageURls, cachePath, listener);
    }

    /**
     * 根据指定平台分享不带标题以及分享内容的图片
     */
    @JavascriptInterface
    public void shareImageByPlatform(final String platform, String imageUrl, final String callback) {
        // Downloads the picture into Constants.CACHE_PATH and shares it to the named platform with
        // title " ", empty content and mode 1. Platform, image URL and callback are all required;
        // an empty one returns silently.
        if (!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(callback)) {
            return;
        }
        DownPicUtil.downPic(imageUrl, Constants.CACHE_PATH, "shareImae.png",
                new DownPicUtil.DownFinishListener() {
                    @Override
                    public void getDownPath(final String path) {
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(path)) {
                                    for (SHARE_MEDIA shareMedia : SHARE_MEDIA.values()) {
                                        if (shareMedia.toString().equalsIgnoreCase(platform)) {
                                            // The first SHARE_MEDIA whose name equals platform
                                            // ignoring case is used and the return ends the loop;
                                            // an unmatched platform does nothing even after a
                                            // successful download.
                                            ShareManage.getInstance(context).shareByPlatform(shareMedia, " ", "", null, path, 1, callback);
                                            return;
                                        }
                                    }
                                } else
                                    Utils.showToast(context, "图片地址有误，请重新尝试！");
                            }
                        });
                    }

                    @Override
                    public void onDownPath(List<String> filesPath) {

                    }
                });
    }

    /**
     * 支付宝/微信 支付
     *
     * @param order
     */
    @JavascriptInterface
    public void pay(String order, String paytype, String callback) {
        // Validates in order: order present, paytype present, paytype exactly "WEIXIN" or "ALIPAY"
        // (case sensitive, so "weixin" is rejected as unrecognised), then a callback name. Each
        // failure shows a toast and stops; any exception shows the format-error toast.
        try {
            if (TextUtils.isEmpty(order)) {
                Toast.makeText(context, "订单数据不能为空!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(paytype)) {
                Toast.makeText(context, "请输入支付类型!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!"WEIXIN".equals(paytype) && !"ALIPAY".equals(paytype)) {
                Toast.makeText(context, "未识别的支付类型!", Toast.LENGTH_SHORT).show();
                return;
            }
            // PayModel bundles type, order string and callback name; the callback check below is
            // the first place an empty or null callback is caught.
            PayModel payModel = new PayModel(paytype, order, callback);
            if (payModel.getPaytype().equals("") || payModel.getPaytype() == null) {
                Utils.showToast(context, "支付类型不能为空！");
                return;
            } else if (payModel.getCallbackMethod() == null || payModel.getCallbackMethod().equals("")) {
                Utils.showToast(context, "支付完成之后回调方法不能为空！");
                return;
            }
            //调用微信或者支付宝的支付方法
            OverrideUrlUtils.pay(context, webview, payModel);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(context, "支付数据格式错误！");
        }
    }

    /**
     * 提供给H5 登录使用
     * 数据格式：
     * data={
     * 'platform':'weixin',
     * 'forwardurl':'登录成功后进入的页面，页面地址值',
     * 'callbackMethod':'登录成功后需要回调的函数：js函数'
     * }
     * 对应LoginItem对象
     */
    @JavascriptInterface
    public void login(String loginStr) {
        // loginStr is parsed with Gson into LoginItem. A platform is required, and at least one of
        // forwardurl and callbackMethod must be non-empty:
        // {"platform":"weixin","callbackMethod":"done"} passes, {"platform":"weixin"} is rejected.
        Gson gson = new Gson();
        final LoginItem loginItem;
        try {
            loginItem = gson.fromJson(loginStr, LoginItem.class);
            if (loginItem.platform == null || loginItem.platform.equals("")) {
                Utils.showToast(context, "登录平台不能为空！");
                return;
            }
            if ((loginItem.forwardurl == null || loginItem.forwardurl.equals("")) && (loginItem.callbackMethod == null || loginItem.callbackMethod.equals(""))) {
                Utils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                return;
            }
            // OverrideUrlUtils.login is posted to run on the UI thread.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    OverrideUrlUtils.login(context, webview, loginItem);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(context, "登录数据格式错误！");
        }
    }

    /**
     * H5调取扫一扫功能，扫码结果回调给cb
     *
     * @param type 扫码类型，为空时不修改
     * @param cb   回调方法
     */
    @JavascriptInterface
    public void qrcoder(String type, String cb) {

        // Only this scan variant checks the isQRCode switch and saves cb to AppConfig.qrCallback
        // before starting the scan.
        if (!AppConfig.getInstance(context).isQRCode) {
            Utils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }
        //扫码
        Constants.QRCODE_TYPE = 0;
        // QRCODE_TYPE and controlQRCodeResult are static fields shared across the app; an empty
        // type leaves the controlQRCodeResult from an earlier request in place.
        if (!TextUtils.isEmpty(type)) {
            Constants.controlQRCodeResult = type;
        }
        AppConfig.getInstance(context).qrCallback = cb;
        OverrideUrlUtils.qrcoderWithCallback(context, cb);

    }

    /**
     * H5调取扫一扫功能，不指定回调方法
     *
     * @param type 扫码类型，为空时不修改
     */
    @JavascriptInterface
    public void qrcoderWithCallback(String type) {
        //扫码
        Constants.QRCODE_TYPE = 0;
        // Same static setup as qrcoder, but with no feature check; the scan starts with a null
        // callback and AppConfig.qrCallback keeps whatever value it had.
        if (!TextUtils.isEmpty(type)) {
            Constants.controlQRCodeResult = type;
        }
        OverrideUrlUtils.qrcoderWithCallback(context, null);
    }

    /**
     * 清除缓存数据
     */
    @JavascriptInterface
    public void cleanCache() {
        // Delegates to OverrideUrlUtils.cleanCache with the activity and view; this method reports
        // no result to the page.
        OverrideUrlUtils.cleanCache(context, webview);
    }

    /**
     * App 行内部版本号
     *
     * @return
     */
    @JavascriptInterface
    public String getBuild() {
        // Returns the inside_version_code string resource; this is the only method here that
        // returns a value directly to the calling script.
        return context.getResources().getString(R.string.inside_version_code);
    }

    //设置屏幕方向
    @JavascriptInterface
    public void setScreenOrientation(String orientation) {
        // Gated by the is_js_screen resource; an empty orientation or a missing listener does
        // nothing.
        if (!context.getResources().getBoolean(R.bool.is_js_screen)) {
            Utils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (!TextUtils.isEmpty(orientation) && jsCallback != null) {
            jsCallback.onCreenOrientation(orientation);
        }
    }

    //唤醒其他webview
    @JavascriptInterface
    public void awakeOtherWebview(String intentUrl) {
        // Gated by is_browser; intentUrl is passed to the listener as given, null included.
        if (!context.getResources().getBoolean(R.bool.is_browser)) {
            Utils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.onAwakeOtherBrowser(intentUrl);
        }
    }

    //控制顶部导航栏显示
    @JavascriptInterface
    public void controllNavigateLayout(String flag) {
        // Needs both is_nav and is_js_navigator; if either is false, the toast is shown.
        if (!context.getResources().getBoolean(R.bool.is_nav) || !context.getResources().getBoolean(R.bool.is_js_navigator)) {
            Utils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlNavigatorLayout(flag);
        }
    }

    //控制底部导航栏显示
    @JavascriptInterface
    public void controlBottomTabLayout(String flag) {
        // Gated by is_js_BottomTab; the listener gets true as its first argument plus the raw
        // flag.
        if (!context.getResources().getBoolean(R.bool.is_js_BottomTab)) {
            Utils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlBottomTabLayout(true, flag);
        }
    }


    /**
     * 控制左侧滑菜单
     *
     * @param state
     */
    @JavascriptInterface
    public void controlLeftMenuLayout(String state) {
        // Needs both is_left_menu and is_js_LeftMenu before the state reaches the listener.
        if (!context.getResources().getBoolean(R.bool.is_left_menu) || !context.getResources().getBoolean(R.bool.is_js_LeftMenu)) {
            Utils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlLeftMenuLayout(state);
        }
    }

    //将链接复制至系统复制板
    @JavascriptInterface
    public void copyUrlToClipboard() {
        // getUrl is read inside post so it runs on the UI thread, where the browser view expects
        // to be accessed.
        if (Utils.isLocalWebview(context)) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(context, ((LocalBrowser) webview).getUrl());
                }
            });
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(context, ((X5Browser) webview).getUrl());
                }
            });
        }
        // The toast appears right away, before the posted copy has actually run.
        Toast.makeText(context, "复制成功!", Toast.LENGTH_SHORT).show();
    }

    //将文字复制至系统复制板
    @JavascriptInterface
    public void copyText(String text) {
        // Runs directly on the bridge thread; text is handed to Utils.clipboardManager as given.
        Utils.clipboardManager(context, text);
    }

    //获取设备唯一标示
    @JavascriptInterface
    public void getDeviceIdentifier(final String callback) {

        // Gated by is_imei. The callback name is stored in AppConfig before the permission check,
        // so it is kept even when the method returns early to ask for READ_PHONE_STATE.
        if (!context.getResources().getBoolean(R.bool.is_imei)) {
            Utils.showToast(context, "您没有开通此功能哦");
            return;
        }
        AppConfig.getInstance(context).setCallbackPhoneState(callback);
        int phoneStatePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            // The stored flag is empty until permission has been requested once. If it is set and
            // the system offers no rationale, a new request would not show the system prompt, so a
            // dialog sends the user to the app's settings page instead.
            String phoneStateAsked = (String) SPUtils.get(context, "permisson_phone_state", "");
            if (!TextUtils.isEmpty(phoneStateAsked) && !ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.READ_PHONE_STATE)) {
                new AlertDialog.Builder(context).setMessage("需要您开启电话权限!").setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到应用设置界面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                // Leaving the settings screen returns to the activity's
                                // onActivityResult with request code 1400.
                                context.startActivityForResult(intent, 1400);
                            }
                        }).create().show();
            } else {
                // The first request sets the flag to "1", so a later denial can be told apart from
                // never having asked.
                if (TextUtils.isEmpty(phoneStateAsked)) {
                    SPUtils.put(context, "permisson_phone_state", "1");
                }
                // The answer arrives in the activity's onRequestPermissionsResult with request
                // code 140; this method posts nothing to the page on this path.
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE},
                        140);
            }
            return;
        }

        // With permission already granted, the IMEI is sent at once to the named script function
        // through JavaScriptUtils.
        String javaScript = JavaScriptUtils.callbackFunction(callback, Utils.getIMEI(context));
        JavaScriptUtils.postJsInWebView(context, webview, javaScript);
    }

    //注册别名
    @JavascriptInterface
    public void registerPush(String token) {
        // Sets the push alias to token through JPushInterface; an empty token does nothing, and
        // the result is only logged, never reported to the page.
        if (TextUtils.isEmpty(token)) return;
        try {
            JPushInterface.setAlias(context, token, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    Log.d("browser", "gotResult: " + responseCode + "-----" + alias + "----");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //标签注册
    @JavascriptInterface
    public void registerPushTag(String tags, String callback) {
        // Gated by is_tag_push. The early return needs both tags and callback empty; either one
        // alone continues to the checks below.
        if (!context.getResources().getBoolean(R.bool.is_tag_push)) {
            Utils.showToast(context, "您没有开通此功能！");
            return;
        }
        if (TextUtils.isEmpty(tags) && TextUtils.isEmpty(callback)) return;
        // Tags are comma-separated: "a,b" gives [a, b]. Null gives an empty array, which then
        // fails the at-least-one-tag check, while an empty string gives one empty tag.
        final String[] tagArray = tags == null ? new String[0] : tags.split(",");
        if (tagArray.length < 0) return;
        try {
            ArrayList<String> tagList = new ArrayList<>();
            for (String tag :
                    tagArray) {
                tagList.add(tag);
            }
            TagPushModel tagPushModel = new TagPushModel(tagList, callback);
            // The model needs at least one tag and a non-empty callback, and each failure shows
            // its own toast.
            if (tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0) {
                Utils.showToast(context, "至少添加一个Tag");
                return;
            } else if (TextUtils.isEmpty(tagPushModel.getCallbackMethod())) {
                Utils.showToast(context, "请添加回调方法");
                return;
            }
            // OverrideUrlUtils.setTag is called on the bridge thread, not posted.
            OverrideUrlUtils.setTag(context, webview, tagPushModel);
        } catch (Exception e) {
            Utils.showToast(context, "数据格式错误");
            return;
        }
    }


    /**
     * 获取地址信息，必须本地使用，onRequest获取定位权限
     * 直接回调
     *
     * @param callback
     */
    @JavascriptInterface
    public void getLocation(String callback) {
        // Returns silently when is_location is off. Otherwise the callback is stored in AppConfig
        // first, then either ACCESS_FINE_LOCATION is requested or, if already granted, the
        // listener is asked for the result.
        if (!context.getResources().getBoolean(R.bool.is_location)) {
            return;
        }
        AppConfig.getInstance(context).setCallbackLocation(callback);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The preference key is "permission_location_ley" exactly as written; a differently
            // spelled key would lose the asked-before state.
            String locationAsked = (String) SPUtils.get(context, "permission_location_ley", "");
            if (!TextUtils.isEmpty(locationAsked) && !ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(context).setMessage("需要您开启定位权限!").setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到应用设置界面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivityForResult(intent, 1300);
                            }
                        }).create().show();
            } else {
                if (TextUtils.isEmpty(locationAsked)) {
                    SPUtils.put(context, "permission_location_ley", "1");
                }
                // Request code 130 for the system prompt and 1300 for the settings screen keep
                // this flow apart from the phone-state one, which uses 140 and 1400.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 130);
            }
        } else {
            // Only the granted path reaches jsCallback, and it is not null-checked here.
            jsCallback.getLocationResult(callback);
        }
    }

    /**
     * Appends img to the list from AppConfig.getListimg; duplicates are not filtered here.
     */
    @JavascriptInterface
    public void readImageUrl(String img) {
        List<String> listimg = AppConfig.getInstance(context).getListimg();
        listimg.add(img);
    }

    /**
     * The image URL comes from the browser view's hit-test result for the last touch, not from
     * src; the listener is told only when that result is IMAGE_TYPE with a non-empty extra. Both
     * branches are posted to the UI thread.
     */
    @JavascriptInterface
    public void openImage(String src) {
        if (Utils.isLocalWebview(context)) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    if (((LocalBrowser) webview).getHitTestResult().getType() == android.webkit.WebView.HitTestResult.IMAGE_TYPE) { //如果是图片类型
                        String imageUrl = ((LocalBrowser) webview).getHitTestResult().getExtra(); //获取图像的URL
                        if (!TextUtils.isEmpty(imageUrl)) {
                            jsCallback.onImageClick(imageUrl);
                        }

                    }
                }
            });
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    // X5Browser has its own HitTestResult class, so the type is compared with that
                    // class's IMAGE_TYPE rather than the android.webkit one.
                    if (((X5Browser) webview).getHitTestResult().getType() == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE) { //如果是图片类型
                        String imageUrl = ((X5Browser) webview).getHitTestResult().getExtra(); //获取图像的URL
                        if (!TextUtils.isEmpty(imageUrl)) {
                            jsCallback.onImageClick(imageUrl);
                        }
                    }
                }
            });
        }
    }

    /**
     * operator and image go straight to the listener, with no feature check and no null check on
     * jsCallback.
     */
    @JavascriptInterface
    public void ctrlNavLeftBtnFun(String operator, String image) {
        jsCallback.controlNavLeftMenu(operator, image);
    }

    /**
     * Right-side counterpart of ctrlNavLeftBtnFun, passed through the same way.
     */
    @JavascriptInterface
    public void ctrlNavRightBtnFun(String operator, String image) {
        jsCallback.controlNavRightMenu(operator, image);
    }

    /**
     * 指纹识别方法
     *
     * @param callback 回调方法
     */
    @JavascriptInterface
    public void fingerprint(final String callback) {
        // Fingerprint handling is left entirely to the listener, which receives the script
        // callback name.
        jsCallback.onFingerprint(callback);
    }


    /**
     * //判断包是否安装
     *
     * @param callbackMethod 回调函数
     * @param packageName    包名
     */
    @JavascriptInterface
    public void checkAppInstalled(String callbackMethod, String packageName) {
        // Replies with object-literal text: for an installed com.example.app the callback gets
        // {code:1,app:com.example.app}, otherwise code:0. An empty packageName returns without
        // calling back.
        if (TextUtils.isEmpty(packageName)) return;
        String result;
        if (Utils.isPkgInstalled(context, packageName)) {
            result = "{code:1,app:" + packageName + "}";
        } else {
            result = "{code:0,app:" + packageName + "}";
        }
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callbackMethod, result));
    }

    /**
     * //打开包
     *
     * @param packageName 包名
     * @param callback    回调方法
     */
    @JavascriptInterface
    public void openApp(String packageName, String callback) {
        // Returns silently for an empty name, an app that is not installed, or this app's own
        // package. Past those checks the second install test normally passes, so the callback gets
        // {code:1,app:<package>} after Utils.awakeOtherApp.
        if (TextUtils.isEmpty(packageName)) return;
        if (!Utils.isPkgInstalled(context, packageName)) return;
        if (context.getPackageName().equals(packageName)) {
            return;
        }
        String result;
        if (Utils.isPkgInstalled(context, packageName)) {
            Utils.awakeOtherApp(context, packageName);
            result = "1";
        } else {
            result = "0";
        }
        String js = "{code:" + result + ",app:" + packageName + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callback, js));
    }

    /**
     * 获取当前连接的wifi名称
     *
     * @param callback 回调js方法
     */
    @JavascriptInterface
    public void getWifiSSID(String callback) {

        // Gated by the is_ssid resource; when it is off, only a toast is shown and the callback is
        // never called.
        if (!context.getResources().getBoolean(R.bool.is_ssid)) {
            Toast.makeText(context, "请开启获取wifi名称权限", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        String ssid = Utils.getWifiName(context);

        // Example: a raw name "\"Home\"" loses its outer quotes to Home and is quoted again with
        // escapes, so the call becomes cb("Home"). An empty result is inserted as-is, giving cb(),
        // and a null one is concatenated as the word null.
        if (!TextUtils.isEmpty(ssid)) {
            // 去掉系统加的引号后作为转义后的字符串字面量传入js
            ssid = JSONObject.quote(ssid.replaceAll("^\"(.*)\"$", "$1"));
        }
        // The callback name is concatenated directly into the script text.
        String js = "javascript:" + callback + "(" + ssid + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);

        } else {
            ((X5Browser) webview).postJs(js);

        }
    }

    /**
     * 修改系统亮度
     *
     * @param value
     */
    @JavascriptInterface
    public void setBrightness(final String value) {
        // Needs AppConfig.isBrightness and a non-empty value; the change is posted to
        // ThreadManager's main handler because this method is not running on the UI thread.
        if (AppConfig.getInstance(context).isBrightness && !TextUtils.isEmpty(value)) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Utils.setScreenBrightness(context, value);
                }
            });
        }
    }

    /**
     * 导航条颜色修改
     *
     * @param color 16进制，如：#6da2c7
     */
    @JavascriptInterface
    public void navbarColor(final String color) {
        // Accepts strings that start with # and have at most 7 characters: "#6da2c7" and "#fff"
        // pass, while the 9-character "#ff6da2c7" is dropped silently. Hex digits are not checked
        // here.
        if (!TextUtils.isEmpty(color) && color.startsWith("#") && color.length() <= 7)
            jsCallback.onSetStateBarColor(color);
    }

    /**
     * TabBar颜色修改
     *
     * @param color
     */
    @JavascriptInterface
    public void tabbarColor(final String color) {
        // Same color rule as navbarColor; a passing value is forwarded to onTabBarColor.
        if (!TextUtils.isEmpty(color) && color.startsWith("#") && color.length() <= 7)
            jsCallback.onTabBarColor(color);
    }

    /**
     * 隐藏状态栏
     *
     * @param state
     */
    @JavascriptInterface
    public void hideStateBar(String state) {
        // state goes to the listener unchecked, with no feature switch.
        jsCallback.onHideState(state);
    }

    /**
     * 读取系统剪辑板内容
     *
     * @param callback callback中的回调方法
     */
    @JavascriptInterface
    public void getClipboardText(String callback) {

        // 得到剪贴板管理器
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Each clip item is coerced to text and JSON-quoted, and the items are joined by commas,
        // so two items "a" and "b" produce cb("a","b"). With no clipboard service or no primary
        // clip, nothing is posted and the page callback is never called.
        StringBuilder builder = new StringBuilder();
        if (clipboard != null) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    // 得到要粘贴的 item
                    ClipData.Item item = clip.getItemAt(i);
                    // 作为转义后的字符串字面量传入js
                    builder.append(JSONObject.quote(item.coerceToText(context).toString()));
                    // 判断是不是最后一个
                    if (i < clip.getItemCount() - 1) {
                        builder.append(",");
                    }
                }

                // A clip that exists but has zero items still calls back, as cb().
                String js = "javascript:" + callback + "(" + builder.toString()
                        + ")";
                if (Utils.isLocalWebview(context)) {
                    ((LocalBrowser) webview).postJs(js);

                } else {
                    ((X5Browser) webview).postJs(js);

                }
            }
        }
    }

    /**
     * 获取内部缓存大小
     *
     * @param callback 回调方法名
     */
    @JavascriptInterface
    public void getCacheSize(String callback) {
        // Sums the app's internal cache directory with Utils.getDirectoryLength and formats it
        // with Formatter.formatFileSize into a locale-aware size string with a unit. The string is
        // wrapped in single quotes for the call.
        File file = context.getCacheDir();
        long size = Utils.getDirectoryLength(file);
        String sizeStr = Formatter.formatFileSize(context, size);
        String js = "javascript:" + callback + "('" + sizeStr + "')";

        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);
        }
    }

    /**
     * 获取系统音量
     *
     * @param callback 回调函数
     */
    @JavascriptInterface
    public void getVolume(String callback) {
        // The int from Utils.getSysAudio is sent as a quoted string, e.g. 5 becomes cb('5');
        // getMusicVolume sends its number through JavaScriptUtils instead.
        int value = Utils.getSysAudio(context);
        String js = "javascript:" + callback + "('" + value + "')";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);
        }
    }

    /**
     * 系统音量控制
     *
     * @param volume 音量值 0.0~1.0
     */
    @JavascriptInterface
    public void setVolume(String volume) {
        // Expects a fraction of the system stream maximum. Empty, non-numeric or negative input
        // returns without change.
        if (TextUtils.isEmpty(volume)) return;
        float v;
        try {
            v = Float.parseFloat(volume);
            if (v < 0) return;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The level is maxVolume × v truncated toward zero: a maximum of 7 and "0.5" give 3.5,
        // which becomes 3. FLAG_SHOW_UI shows the system volume panel.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                (int) (maxVolume * v), AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 获取音乐音量
     *
     * @param callback
     */
    @JavascriptInterface
    public void getMusicVolume(String callback) {
        // Reads the music volume through Utils and sends it as a bare number via
        // JavaScriptUtils.callbackFunction.
        int musicVolume = Utils.getMusicVolume(context);
        String js = JavaScriptUtils.callbackFunction(callback, musicVolume + "");
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    /**
     * 音乐音量控制
     *
     * @param volume 音量值 0.0~1.0
     */
    @JavascriptInterface
    public void setMusicVolume(String volume) {
        if (TextUtils.isEmpty(volume)) return;
        float v;
        try {
            v = Float.parseFloat(volume);
            if (v < 0) return;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Same scaling as setVolume but on STREAM_MUSIC: a maximum of 15 and "0.2" give (int) 3.0
        // = 3.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (maxVolume * v), AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 播放消息提示音
     */
    @JavascriptInterface
    public void msgRing() {
        // Plays the default notification sound once, looked up with the application context.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        rt.play();
    }

    ////////////////////////////////////百度地图操作区域/////////////////////////////////////////////
    //检测百度地图

    /**
     * @param callback
     */
    @JavascriptInterface
    public void checkBDMap(String callback) {
        // Needs a callback name. Replies {code:1,mapType:BDMap} when the map app's package is
        // installed, otherwise code 0. checkGDMap, checkGGMap and checkTXMap follow the same shape
        // with their own package and mapType.
        if (TextUtils.isEmpty(callback)) return;
        String code = "0";
        if (Utils.isPkgInstalled(context, "com.baidu.BaiduMap")) {
            code = "1";
        }
        String js = "{code:" + code + ",mapType:" + "BDMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callback, js));
    }

    /**
     * @param callback 回调函数名
     */
    @JavascriptInterface
    public void openBDMap(String callback) {
        // Gated by is_location. The implicit intent carries only the scheme URI; if no activity
        // handles it, startActivity throws, the catch swallows it and result stays "0".
        if (!context.getResources().getBoolean(R.bool.is_location)) {
            Toast.makeText(context, "请开启GPS功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        String result = "0";
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/"));
            context.startActivity(intent);
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        String js = "{code:" + result + ",mapType:" + "BDMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callback, js));
    }

    /**
     * @param startlat
     * @param startlon
     * @param endlat
     * @param endlon
     * @param callbackMethod 回调函数名
     */
    @JavascriptInterface
    public void navBDMap(String startlat, String startlon, String endlat,
                         String endlon, String callbackMethod) {
        // The gate fails only when jsCallNativeNav and is_location are both false; either one true
        // lets navigation go on. All four coordinates are required, and a missing one returns
        // without calling back.
        if (!context.getResources().getBoolean(R.bool.jsCallNativeNav)
                && !context.getResources().getBoolean(R.bool.is_location)) {
            Toast.makeText(context, "您还没有开启此功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(startlat) || TextUtils.isEmpty(startlon)
                || TextUtils.isEmpty(endlat) || TextUtils.isEmpty(endlon)) {
            return;
        }

        String result = "0";
        //com.baidu.BaiduMap
        if (Utils.isPkgInstalled(context, "com.baidu.BaiduMap")) {
            // Example: start 39.9,116.4 and end 31.2,121.5 give origin=latlng:39.9,116.4|name=出发地
            // and destination=latlng:31.2,121.5|name=目的地 with driving mode; the coordinates are
            // inserted unescaped.
            String uri = "baidumap://map/direction?origin=latlng:" + startlat
                    + "," + startlon + "|name=出发地&destination=latlng:" + endlat
                    + "," + endlon + "|name=目的地&mode=driving&coord_type=gcj02";
            // Unlike the other nav methods, this one opens the URI by setting location.href in the
            // page instead of starting an Intent, so result "1" means the script was posted, not
            // that the map opened.
            String js = "javascript:location.href='" + uri + "'";
            if (Utils.isLocalWebview(context)) {
                ((LocalBrowser) webview).postJs(js);
            } else {
                ((X5Browser) webview).postJs(js);
            }
            result = "1";
        }

        String js = "{code:" + result + ",mapType:" + "BDMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callbackMethod, js));
    }

    //-----------------------------------百度地图结束------------------------------------
    //-----------------------------------高德地图------------------------------------

    /**
     * 检测高德地图
     *
     * @param callback
     */
    @JavascriptInterface
    public void checkGDMap(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String code = "0";
        if (Utils.isPkgInstalled(context, "com.autonavi.minimap")) {
            code = "1";
        }
        String js = "{code:" + code + ",mapType:" + "GDMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callback, js));
    }

    /**
     * @param callbackMethod 回调函数名
     */
    @JavascriptInterface
    public void openGDMap(String callbackMethod) {
        // Gated by is_location. The intent is pinned to the map package with setPackage, and
        // startActivity is reached only after the installed check.
        if (!context.getResources().getBoolean(R.bool.is_location)) {
            Toast.makeText(context, "请开启GPS功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        String result = "0";
        //高德地图
        if (Utils.isPkgInstalled(context, "com.autonavi.minimap")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("androidamap://showTraffic?sourceApplication"
                            + "=softname&poiid=BGVIS1&lat=36.2&lon=116.1&level=10&dev=0"));
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
            result = "1";
        }

        String js = "{code:" + result + ",mapType:" + "GDMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callbackMethod, js));
    }

    /**
     * @param startlat
     * @param startlon
     * @param endlat
     * @param endlon
     * @param callbackMethod //回调函数
     */
    @JavascriptInterface
    public void navGDMap(String startlat, String startlon, String endlat,
                         String endlon, String callbackMethod) {
        // Same gate and coordinate checks as navBDMap. Here an ACTION_VIEW Intent with
        // CATEGORY_DEFAULT, pinned to the map package, carries a route-plan URI with slat/slon and
        // dlat/dlon, e.g. slat=39.9&slon=116.4…dlat=31.2&dlon=121.5.
        if (!context.getResources().getBoolean(R.bool.jsCallNativeNav)
                && !context.getResources().getBoolean(R.bool.is_location)) {
            Toast.makeText(context, "您还没有开启此功能!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(startlat) || TextUtils.isEmpty(startlon)
                || TextUtils.isEmpty(endlat) || TextUtils.isEmpty(endlon)) {
            return;
        }

        String result = "0";
        //高德地图
        if (Utils.isPkgInstalled(context, "com.autonavi.minimap")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            String uri = "amapuri://route/plan/?sid=BGVIS1&slat="
                    + startlat + "&slon=" + startlon
                    + "&sname=起点&did=BGVIS2&dlat=" + endlat
                    + "&dlon=" + endlon + "&dname=终点&dev=0&t=0";
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
            result = "1";
        }
        String js = "{code:" + result + ",mapType:" + "GDMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callbackMethod, js));
    }

    //-----------------------------------高德地图------------------------------------

    /*****************************************谷歌地图区域**************************************************************/

    /**
     * 检测谷歌地图
     *
     * @param callback
     */
    @JavascriptInterface
    public void checkGGMap(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String code = "0";
        if (Utils.isPkgInstalled(context, "com.google.android.apps.maps")) {
            code = "1";
        }
        String js = "{code:" + code + ",mapType:" + "GGMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callback, js));
    }

    /**
     * @param callbackMethod 回调函数名
     */
    @JavascriptInterface
    public void openGGMap(String callbackMethod) {
        // Gated by is_location; the ACTION_VIEW intent has no data URI and is limited to the map
        // package by setPackage.
        if (!context.getResources().getBoolean(R.bool.is_location)) {
            Toast.makeText(context, "请开启GPS功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        String result = "0";
        //谷歌地图
        if (Utils.isPkgInstalled(context, "com.google.android.apps.maps")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
            result = "1";
        }

        String js = "{code:" + result + ",mapType:" + "GGMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callbackMethod, js));
    }

    /**
     * @param startlat
     * @param startlon
     * @param endlat
     * @param endlon
     * @param callbackMethod //回调函数
     */
    @JavascriptInterface
    public void navGGMap(String startlat, String startlon, String endlat,
                         String endlon, String callbackMethod) {
        // Same gate and coordinate checks as navBDMap. An http route URL with saddr, daddr and
        // walking mode, e.g. saddr=39.9,116.4&daddr=31.2,121.5, is opened pinned to the map
        // package.
        if (!context.getResources().getBoolean(R.bool.jsCallNativeNav)
                && !context.getResources().getBoolean(R.bool.is_location)) {
            Toast.makeText(context, "您还没有开启此功能!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(startlat) || TextUtils.isEmpty(startlon)
                || TextUtils.isEmpty(endlat) || TextUtils.isEmpty(endlon)) {
            return;
        }

        String result = "0";
        //谷歌地图
        if (Utils.isPkgInstalled(context, "com.google.android.apps.maps")) {
            String uri = String
                    .format(Locale.ENGLISH,
                            "http://maps.google.com/maps?saddr=" + startlat + "," + startlon + "&daddr=" + endlat
                                    + "," + endlon + "&mode=walking&sensor=false");
            Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            navigationIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(navigationIntent);
            result = "1";
        }

        String js = "{code:" + result + ",mapType:" + "GGMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callbackMethod, js));
    }

    /*********************************************************************************************/
    ////////////////////////////////////腾讯地图操作区域/////////////////////////////////////////////
    //检测腾讯地图

    /**
     * @param callback
     */
    @JavascriptInterface
    public void checkTXMap(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String code = "0";
        if (Utils.isPkgInstalled(context, "com.tencent.map")) {
            code = "1";
        }
        String js = "{code:" + code + ",mapType:" + "TXMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callback, js));
    }

    /**
     * @param callback 回调函数名
     */
    @JavascriptInterface
    public void openTXMap(String callback) {
        if (!context.getResources().getBoolean(R.bool.is_location)) {
            Toast.makeText(context, "请开启GPS功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        String result = "0";

        // The installed check only decides whether the intent is sent; the intent itself names no
        // package, so any handler of its scheme may take it.
        if (Utils.isPkgInstalled(context, "com.tencent.map")) {
            result = "1";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("qqmap://map/"));
            context.startActivity(intent);
        }

        String js = "{code:" + result + ",mapType:" + "TXMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callback, js));
    }

    /**
     * @param startlat
     * @param startlon
     * @param endlat
     * @param endlon
     * @param callbackMethod 回调函数名
     */
    @JavascriptInterface
    public void navTXMap(String startlat, String startlon, String endlat,
                         String endlon, String callbackMethod) {
        // Same gates as navBDMap. The drive route URI lists fromcoord and tocoord as lat,lon, e.g.
        // fromcoord=39.9,116.4&tocoord=31.2,121.5, and the Intent names no package.
        if (!context.getResources().getBoolean(R.bool.jsCallNativeNav)
                && !context.getResources().getBoolean(R.bool.is_location)) {
            Toast.makeText(context, "您还没有开启此功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(startlat) || TextUtils.isEmpty(startlon)
                || TextUtils.isEmpty(endlat) || TextUtils.isEmpty(endlon)) {
            return;
        }

        String result = "0";
        //腾讯地图
        if (Utils.isPkgInstalled(context, "com.tencent.map")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String uri = "qqmap://map/routeplan?type=drive&from=起点&fromcoord="
                    + startlat + "," + startlon
                    + "&to=终点&tocoord=" + endlat
                    + "," + endlon + "&policy=0&referer=myapp";

            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
            result = "1";
        }
        String js = "{code:" + result + ",mapType:" + "TXMap" + "}";
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.callbackFunction(callbackMethod, js));
    }
    //-----------------------------------腾讯地图结束------------------------------------

    /**
     * 检测地图依赖于mapType地图类型
     *
     * @param callbackMethod 回调函数,js表达式
     * @param mapType        地图类型
     */
    @JavascriptInterface
    public void checkMap(String callbackMethod, String mapType) {
        // Dispatches on the exact, case-sensitive mapType token. An unknown token such as "bdmap"
        // matches no case and nothing is reported to the page; an empty mapType shows a toast.
        if (TextUtils.isEmpty(mapType)) {
            Toast.makeText(context, "请输入地图类型", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (mapType) {
            // 百度地图
            case "BDMap":
                checkBDMap(callbackMethod);
                break;
            // 腾讯地图
            case "TXMap":
                checkTXMap(callbackMethod);
                break;
            // 谷歌地图
            case "GGMap":
                checkGGMap(callbackMethod);
                break;

            // 高德地图
            case "GDMap":
                checkGDMap(callbackMethod);
                break;

        }
    }

    /**
     * Same dispatch as checkMap but to the open* methods, so each target's own is_location gate
     * still applies.
     */
    @JavascriptInterface
    public void openMap(String callbackMethod, String mapType) {
        if (TextUtils.isEmpty(mapType)) {
            Toast.makeText(context, "请输入地图类型", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (mapType) {
            // 百度地图
            case "BDMap":
                openBDMap(callbackMethod);
                break;
            // 腾讯地图
            case "TXMap":
                openTXMap(callbackMethod);
                break;
            // 谷歌地图
            case "GGMap":
                openGGMap(callbackMethod);
                break;

            // 高德地图
            case "GDMap":
                openGDMap(callbackMethod);
                break;

            // 默认地图
            default:
                break;
        }
    }

    /**
     * @param startlat
     * @param startlon
     * @param endlat
     * @param endlon
     * @param callbackMethod 回调函数名
     * @param mapType        地图类型
     */
    @JavascriptInterface
    public void navMap(String startlat, String startlon, String endlat,
                       String endlon, String callbackMethod, String mapType) {
        // Forwards all coordinates to the nav* method for mapType; that method does its own
        // feature and coordinate checks.
        if (TextUtils.isEmpty(mapType)) {
            Toast.makeText(context, "请输入地图类型", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (mapType) {
            // 百度地图
            case "BDMap":
                navBDMap(startlat, startlon, endlat, endlon, callbackMethod);
                break;
            // 腾讯地图
            case "TXMap":
                navTXMap(startlat, startlon, endlat, endlon, callbackMethod);
                break;
            // 谷歌地图
            case "GGMap":
                navGGMap(startlat, startlon, endlat, endlon, callbackMethod);
                break;

            // 高德地图
            case "GDMap":
                navGDMap(startlat, startlon, endlat, endlon, callbackMethod);
                break;

            // 默认地图
            default:
                break;
        }
    }

    ///////////////////////////////////微信操作区域//////////////////////////////////////
    @JavascriptInterface
    public void checkWX(String callback) {
        // Unlike the map checks, the callback gets a bare number: cb(1) when the package is
        // installed, cb(0) otherwise.
        if (TextUtils.isEmpty(callback)) return;
        int code = 0;
        if (Utils.isPkgInstalled(context, "com.tencent.mm")) {
            code = 1;
        }
        String js = "javascript:" + callback + "(" + code + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);
        }
    }
    ///////////////////////////////////微信操作区域//////////////////////////////////////

    ///////////////////////////////////支付宝操作区域//////////////////////////////////////

    /**
     * 检测支付宝
     *
     * @param callback
     */
    @JavascriptInterface
    public void checkZFB(String callback) {
        // Same bare 1 or 0 reply as checkWX, but for a different package.
        if (TextUtils.isEmpty(callback)) return;
        int code = 0;
        if (Utils.isPkgInstalled(context, "com.eg.android.AlipayGphone")) {
            code = 1;
        }
        String js = "javascript:" + callback + "(" + code + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);
        }
    }


    /**
     * H5控制下拉刷新
     *
     * @param enable
     */
    @JavascriptInterface
    public void downRefresh(String enable) {
        // The listener gets the raw string only when AppConfig.isRefresh is set and enable is
        // non-empty.
        if (AppConfig.getInstance(context).isRefresh && !TextUtils.isEmpty(enable)) {
            jsCallback.onJsRefreshEnable(enable);
        }
    }

    /**
     * 是否有网络
     *
     * @param callbackMethod
     */
    @JavascriptInterface
    public void netWorkState(String callbackMethod) {
        // Needs a callback name; the int from Utils.isNetworkAvailable is passed to it as a bare
        // number.
        if (TextUtils.isEmpty(callbackMethod)) return;
        int code = Utils.isNetworkAvailable(context);
        String js = "javascript:" + callbackMethod + "(" + code + ")";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);
        }
    }

    //    @param browserPackage 浏览器包
//    @param url 打开地址
    @JavascriptInterface
    public void openBrowser(String browserPackage, final String url) {
        // Opens url in a chosen installed app: that app's launcher activity class is looked up and
        // reused as the explicit target of an ACTION_VIEW intent carrying the URL.
        if (TextUtils.isEmpty(browserPackage) || TextUtils.isEmpty(url)) return;

        try {
            if (Utils.isPkgInstalled(context, browserPackage)) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // 跳转到指定包的页面
                PackageManager packageManager = context.getPackageManager();
                // A package with no launcher activity makes getLaunchIntentForPackage return null;
                // the next call then throws, the catch swallows it, nothing opens, and the page is
                // not told.
                Intent appIntent = packageManager
                        .getLaunchIntentForPackage(browserPackage);
                ComponentName launchComponent = appIntent
                        .resolveActivity(packageManager);
                String className = launchComponent.getClassName();
                L.d(className);
                intent.setClassName(browserPackage, className);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "未安装指定浏览器", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
