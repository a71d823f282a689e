/*
 * Handles page events for X5Browser: routing navigations, blocking ad requests, reporting load
 * progress and errors to a listener, and running scripts once each page has finished.
 * shouldOverrideUrlLoading first lets OverrideUrlUtils claim share and login URLs, hands empty,
 * http and file URLs to the default handling, and for other schemes launches an external app when
 * the isIntentExternal resource is true. onPageFinished enables images, notifies the listener,
 * then queues in order the description lookup, the base64-decoded plz.js and bridge.js script
 * tags, injectOk and the charset lookup, all reaching native code through local_telvolio_obj. The
 * listener must be set before the first page starts, because onPageStarted and onPageFinished call
 * it without a null check.
 */
package com.telvolio.webapp.browser.x5;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.browser.ADFilterTool;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class X5BrowserClient extends WebViewClient {

    private final X5Browser mBrowser;
    private final Context mContext;

    /**
     * Holds the SSL dialog currently shown so its click handlers can dismiss it; a later SSL error
     * replaces the reference.
     */
    CustomDialog dialog;

    private X5BrowserClientListener x5BrowserClientListener;
    public X5BrowserClient(X5Browser browser) {
        mBrowser = browser;
        mContext = browser.getContext();
    }

    public void setX5BrowserClientListener(X5BrowserClientListener x5BrowserClientListener) {
        this.x5BrowserClientListener = x5BrowserClientListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean overridden;
        // A URL claimed by the share or login handler is not loaded in the view.
        if (OverrideUrlUtils.share(mContext, mBrowser, url) || OverrideUrlUtils.login(mContext, mBrowser, url)) {
            return true;
        }
        // Navigating to the current original URL again re-selects the cache mode for the present
        // network state.
        if (url.equals(mBrowser.getmOriginalUrl()) || url.equals(view.getOriginalUrl())) {
            mBrowser.cacheControl(true);
        }
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("file")) {
            overridden = super.shouldOverrideUrlLoading(view, url);
        } else {
            if (mContext.getResources().getBoolean(R.bool.isIntentExternal)) {
                if (mContext.getResources().getBoolean(R.bool.is_pay) || !(url.contains("alipay://") || url.contains("weixin://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    PackageManager pm = mContext.getPackageManager();
                    // Only launched when some activity resolves the intent; either way true is
                    // returned below, so the view never loads the URL itself.
                    ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        try {
                            L.e(url);
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // 没有应用可以处理该Intent
                            return true;
                        }
                    }
                }
                return true;
            } else {
                // With external launch turned off, the user gets a toast and the URL falls through
                // to the default handling.
                Utils.showToast(mContext, "您没有开通打开第三方软件的功能");
            }
            overridden = super.shouldOverrideUrlLoading(view, url);
        }
        return overridden;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        //拦截广告请求
        url = url.toLowerCase();
        if (ADFilterTool.hasAd(mContext, url)) {
            // A response with no MIME type, encoding or data stands in for the blocked resource.
            return new WebResourceResponse(null, null, null);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // This request-object overload goes straight to super without the ad check.
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    private boolean filter(String url) {
        // Plain substring matching, so "page.jsp" also matches ".js".
        return url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".jpeg") || url.toLowerCase().contains(".png") || url.toLowerCase().contains(".css") || url.toLowerCase().contains(".js") || url.toLowerCase().contains(".woff");
    }


    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        x5BrowserClientListener.pageStartedListener((X5Browser) webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Pairs with initBrowser, which turns automatic images off below KitKat until the first
        // page finishes.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        x5BrowserClientListener.pageReadyListener((X5Browser) view, url);
        //加载JS 获取description()函数
        if (TextUtils.equals(url, mBrowser.getmOriginalUrl())) {
            // Runs only when the finished URL equals mOriginalUrl; the page gets a descFunction
            // that returns the content of a meta named Description or description, or '' when none
            // is found.
            String jsStr = "javascript:function descFunction(){var metas=document.getElementsByTagName('meta');for(i=0;i<metas.length;i++){if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){return metas[i].getAttribute('content');}}return ''}";
            ((X5Browser)view).loadBaseUrl(jsStr);
            ((X5Browser)view).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }

        //加载 plz 脚本
        String plz = Utils.injectScriptFile(mContext, "plz.js");
        //加载通用JS 函数
        String bridge = Utils.injectScriptFile(mContext, "bridge.js");
        ((X5Browser)view).loadBaseUrl("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                // Tell the browser to BASE64-decode the string into your script !!!
                "script.innerHTML = window.atob('" + plz + "');" +
                "parent.appendChild(script)" +
                "})()");
        ((X5Browser)view).loadBaseUrl("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                // Tell the browser to BASE64-decode the string into your script !!!
                "script.innerHTML = window.atob('" + bridge + "');" +
                "parent.appendChild(script)" +
                "})()");
        ((X5Browser)view).loadBaseUrl("javascript:local_telvolio_obj.injectOk()");
        //获取编码类型
        String charsetStr = "javascript:" +
                "function charsetFunction() {" +
                    "var metas=document.getElementsByTagName('meta'); " +
                    "for(i=0;i<metas.length;i++) { " +
                        "if(metas[i].hasAttribute('charset')){" +
                            "return metas[i].getAttribute('charset');" +
                        "} " +
                        "if(metas[i].hasAttribute('http-equiv')){" +
                            " return metas[i].getAttribute('content');" +
                        "}" +
                    "}" +
                    "return '';" +
                "}";
        ((X5Browser)view).loadBaseUrl(charsetStr);
        ((X5Browser)view).loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");
    }

    /**
     * URL-encodes as UTF-8, for example "a b&c" becomes "a+b%26c"; an encoding exception yields
     * "".
     */
    private String fmtString(String str) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encoded;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The view is blanked before the listener, which is null-checked here, receives the
        // failing URL and code.
        view.clearView();
        if (x5BrowserClientListener != null) {
            x5BrowserClientListener.pageErrorListener((X5Browser) view, failingUrl, errorCode);
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // The first click handler given to the dialog cancels the request and the second proceeds;
        // both dismiss the stored dialog.
        dialog = new CustomDialog(mContext, "网站安全证书来自未知授权中心\n是否继续", new View.OnClickListener() {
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
        // 由用户决定是否继续访问
        dialog.show();
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Every redirect chain is allowed to continue, whatever its length.
        continueMsg.sendToTarget();
    }
}
