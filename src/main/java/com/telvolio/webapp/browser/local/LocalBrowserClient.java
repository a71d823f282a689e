/*
 * Drives each LocalBrowser navigation: OverrideUrlUtils may claim a URL and a cache mode is
 * picked. http, file and empty addresses load in place, and other schemes go to an external app
 * when the isIntentExternal resource allows. Requests that ADFilterTool.hasAd matches get an empty
 * response. After every finished page it injects bridge.js and plz.js, signals injectOk and
 * reports the charset through local_telvolio_obj; it also reports the description when the page is
 * the recorded original URL. Page start, finish and error are forwarded to the optional listener.
 */
package com.telvolio.webapp.browser.local;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.browser.ADFilterTool;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.Utils;

public class LocalBrowserClient extends WebViewClient {

    private final LocalBrowser mBrowser;
    private final Context mContext;
    private LocalBrowserClientListener browserClientListener;

    public LocalBrowserClient(LocalBrowser browser) {
        this.mBrowser = browser;
        this.mContext = mBrowser.getContext();
    }


    public void setLocalBrowserClientListener(LocalBrowserClientListener localBrowserClientListener) {
        this.browserClientListener = localBrowserClientListener;
    }

    /**
     * 跳转 是否执行 跳转
     *
     * @param view
     * @param url
     * @return
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts true, so the external-app branch stops the view from loading the address whether
        // or not an app is found.
        boolean overridden = true;
        L.d(url);
        if (OverrideUrlUtils.share(mContext, mBrowser, url) || OverrideUrlUtils.login(mContext, mBrowser, url)) {
            return true;
        }
        if (url.equals(mBrowser.getmOriginalUrl()) || url.equals(view.getOriginalUrl())) {
            // 回到原始地址时允许使用缓存
            mBrowser.cacheControl(true);
        } else if ((view.getOriginalUrl() != null && view.getOriginalUrl().equals(mBrowser.getmOriginalUrl())) && !url.equals(view.getOriginalUrl())) {
            mBrowser.cacheControl(false);
            L.d("从 主url 跳转的 on cache");
        } else {
            L.d("其他 no cache");
            mBrowser.cacheControl(false);
        }

        // startsWith http covers both http and https; for these, the base WebViewClient result
        // lets the view load the page itself.
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("file")) {
            overridden = super.shouldOverrideUrlLoading(view, url);
        } else {
            //外部打开方式

            if (mContext.getResources().getBoolean(R.bool.isIntentExternal)) {
                 // With is_pay false, URLs containing either of these two scheme strings are
                 // swallowed without launching anything.
                 if ((!mContext.getResources().getBoolean(R.bool.is_pay))&&(url.contains("alipay://")||url.contains("weixin://"))){

                     return overridden;
                 }


                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Launches only when an activity resolves; otherwise nothing opens and the method
                // still returns true.
                if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }

            } else {
                // With external opening disabled, the user gets a toast and the base result
                // decides.
                Utils.showToast(mContext, "您没有开通打开第三方软件的功能");
                overridden = super.shouldOverrideUrlLoading(view, url);
            }


        }
        return overridden;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
        // The lowercased URL is both checked and passed on. A match returns a response with no
        // type, encoding or body, so that resource loads as empty.
        String lowerUrl = url.toLowerCase();
        // 广告地址返回空响应
        if (ADFilterTool.hasAd(mContext, lowerUrl)) {
            return new WebResourceResponse(null, null, null);
        } else {
            return super.shouldInterceptRequest(view, lowerUrl);
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        // Passes through to the base implementation with no ad check of its own.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    private boolean filter(String url) {
        return url.toLowerCase().contains(".jpg") ||
                url.toLowerCase().contains(".jpeg") ||
                url.toLowerCase().contains(".png") ||
                url.toLowerCase().contains(".css") ||
                url.toLowerCase().contains(".js") || url.toLowerCase().contains(".woff");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (browserClientListener != null) {
            browserClientListener.pageStartedListener((LocalBrowser) view, url, favicon);
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {

        // Turns images back on for the pre-KitKat case where initBrowser left them off.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        if (browserClientListener != null) {
            browserClientListener.pageReadyListener((LocalBrowser) view, url);
        }

        // Defines descFunction first and then calls getDescription with its result, so the two
        // loads must run in this order.
        if (TextUtils.equals(url, mBrowser.getmOriginalUrl())) {
            String js = "javascript:function descFunction(){var metas=document.getElementsByTagName('meta');for(i=0;i<metas.length;i++)" +
                    "{if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description')" +
                    "{return metas[i].getAttribute('content');}}return ''}";
            ((LocalBrowser) view).loadBaseUrl(js);
            ((LocalBrowser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }

        // 把本地脚本以 base64 形式注入到页面 head 中
        String plz = Utils.injectScriptFile(mContext, "plz.js");
        // Utils.injectScriptFile yields base64 text that atob decodes; bridge.js is appended
        // before plz.js, and injectOk is signalled only after both.
        String bridge = Utils.injectScriptFile(mContext, "bridge.js");

        ((LocalBrowser) view).loadBaseUrl("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                "script.innerHTML = window.atob('" + bridge + "');" +
                "parent.appendChild(script)" +
                "})()");

        ((LocalBrowser) view).loadBaseUrl("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                "script.innerHTML = window.atob('" + plz + "');" +
                "parent.appendChild(script)" +
                "})()");

        ((LocalBrowser) view).loadBaseUrl("javascript:local_telvolio_obj.injectOk()");

        // charsetFunction returns from the first meta with either attribute: a charset value, or
        // the whole content of any http-equiv meta. Example: an http-equiv meta with content
        // text/html; charset=utf-8 yields that full string.
        String js = "javascript:function charsetFunction() {var metas=document.getElementsByTagName('meta'); for(i=0;i<metas.length;i++) { if(metas[i].hasAttribute('charset')){return metas[i].getAttribute('charset');} if(metas[i].hasAttribute('http-equiv')){ return metas[i].getAttribute('content');}}return '';}";

        ((LocalBrowser) view).loadBaseUrl(js);
        ((LocalBrowser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Blanks the view before the listener gets the failing URL and error code.
        view.clearView();
        if (browserClientListener != null) {
            browserClientListener.pageErrorListener((LocalBrowser) view, failingUrl, errorCode);
        }
    }
    /**
     * Held in a field so both click handlers can dismiss it; each SSL error replaces it with a new
     * dialog.
     */
    CustomDialog dialog;
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        // The handler waits for the user: the first listener cancels the load and the second
        // proceeds.
        dialog = new CustomDialog(mContext
                , "网站安全证书来自未知授权中心\n是否继续",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.cancel();
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.proceed();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }


    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Continues after too many redirects instead of cancelling.
        continueMsg.sendToTarget();
    }
}
