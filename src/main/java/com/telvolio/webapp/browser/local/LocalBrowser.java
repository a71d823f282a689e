/*
 * A WebView subclass that every constructor configures through initBrowser: settings, cookies,
 * cache mode and user agent first, then its own LocalBrowserClient and LocalBrowserChromeClient.
 * loadUrl remembers the last non-script address in mOriginalUrl. LocalBrowserClient compares
 * against that address to pick a cache mode and to decide when to fetch the page description,
 * while loadBaseUrl loads without touching it. Touch dispatch reports vertical drag distances to
 * an optional WebTouchLisetner and, when the is_swipe resource is 1, adds horizontal swipe
 * navigation. postJs runs script strings such as those in JavaScriptUtils on the UI thread.
 */
package com.telvolio.webapp.browser.local;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

public class LocalBrowser extends WebView {



    /**
     * Start point of the optional swipe gesture, set on ACTION_DOWN by the listener in
     * dispatchTouchEvent and compared on ACTION_UP.
     */
    private int startX;
    private int startY;

    /**
     * Y of the latest ACTION_DOWN, used as the base for the deltas sent to webTouchLisetner.
     */
    float downY;
    int mPointerId;


    public LocalBrowserClient localBrowserClient;
    public LocalBrowserChromeClient localBrowserChromeClient;

    /**
     * Field initializers run after the WebView constructor returns, so getContext() is already set
     * here.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());

    public MainApplication application = null;

    public Context context;

    /**
     * Current vertical scroll offset, refreshed on every onScrollChanged.
     */
    public int top;

    private String mOriginalUrl;

    private WebTouchLisetner webTouchLisetner;
    /**
     * Still null when initBrowser hands it to the chrome client; setVideoFullView later stores it
     * and forwards it separately.
     */
    private FrameLayout mVideo_fullView;

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        top = t;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // 执行的脚本不是页面地址
        if (url == null || !url.startsWith("javascript:")) mOriginalUrl = url;
    }

    /**
     * Loads any kind of URL without updating mOriginalUrl; LocalBrowserClient uses it for every
     * script it injects.
     */
    public void loadBaseUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Every constructor stores the context and runs initBrowser, so both clients exist as soon as
     * construction ends.
     */
    public LocalBrowser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public LocalBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public LocalBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBrowser(context, attrs);
    }

    public LocalBrowser(Context context, AttributeSet attributeSet, int defStyleRes, boolean privateBrowsing) {
        super(context, attributeSet, defStyleRes, privateBrowsing);
        this.context = context;
        initBrowser(context, attributeSet);
    }

    public void initBrowser(Context context, AttributeSet attrs) {
        // The application context must be a MainApplication, or this cast throws.
        application = (MainApplication) context.getApplicationContext();

        WebSettings websettings = getSettings();

        //支持jsApi调用
        websettings.setJavaScriptEnabled(true);

        //允许JS自动打开窗口
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不支持多窗口
        websettings.setSupportMultipleWindows(false);

        //支持缩放，但不显示缩放按钮
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);

        websettings.setSavePassword(true);
        websettings.setSaveFormData(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // The condition means API 17 and above; from then on, media may start without a user
            // gesture.
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //修复WebView.addJavascriptInterface的漏洞
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        // Before Lollipop the sync manager must exist before cookie syncing is used; from Lollipop
        // on, third-party cookies are accepted for this view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // Chooses the first cache mode from network availability at construction time;
        // shouldOverrideUrlLoading chooses it again for each navigation.
        cacheControl(true);


        websettings.setAllowFileAccess(true);
        websettings.setDomStorageEnabled(true); //开启本地DOM存储
        websettings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // 1024 * 1024 * 20 = 20,971,520 bytes, which is 20 MB.
        websettings.setAppCacheMaxSize(1024 * 1024 * 20);   // 设置Application Caches
        websettings.setGeolocationDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        websettings.setGeolocationEnabled(true);
        websettings.setPluginState(WebSettings.PluginState.ON);
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        websettings.setLoadWithOverviewMode(true); //将图片调整到适合webView的大小
        websettings.setUseWideViewPort(true);
        websettings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            websettings.setLoadsImagesAutomatically(true);
        } else {
            // Before KitKat, images start off and onPageFinished in LocalBrowserClient turns them
            // on, so text renders first.
            websettings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The bsl/1.0 token is always appended; userAgentType 1 adds fixed tokens, and type 2 adds
        // the CustomUA string resource. Example: base X with type 2 and CustomUA Foo gives X
        // bsl/1.0 Foo.
        String ua = websettings.getUserAgentString();
        ua += " bsl/1.0";
        websettings.setUserAgentString(ua);

        //按配置追加微信标识或自定义UA
        if (getResources().getString(R.string.userAgentType).equals("1")) {
            ua += " MicroMessenger/6.2 TBS/043305";
            websettings.setUserAgentString(ua);
        } else if (getResources().getString(R.string.userAgentType).equals("2")) {
            int stringId = ResourcesUtil.getStringId(context, "CustomUA");
            String customUa = null;

            // Only a positive id is read, and an empty or missing string leaves the agent ending
            // in bsl/1.0.
            if (stringId > 0) {
                customUa = getResources().getString(stringId);
            }
            if (!TextUtils.isEmpty(customUa)) {
                ua += " " + customUa;
                websettings.setUserAgentString(ua);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }

        // The clients are created last; the setters below null-check them, but both are set once
        // any constructor finishes.
        localBrowserClient = new LocalBrowserClient(this);
        setWebViewClient(localBrowserClient);
        localBrowserChromeClient = new LocalBrowserChromeClient(this, mVideo_fullView);
        setWebChromeClient(localBrowserChromeClient);

    }

    public void setVideoFullViewCallback(LocalBrowserChromeClient.VideoFullScreenCallback videoFullView) {
        localBrowserChromeClient.setVideoFullScreenCallback(videoFullView);
    }

    public void setBridge(Activity activity, WebViewJavaScripteCallback callback) {
        // Scripts in JavaScriptUtils and LocalBrowserClient call into this object as
        // local_telvolio_obj. WebView exposes an added interface only from the next page load, so
        // register it before loading.
        addJavascriptInterface(new Bridge(activity, this, callback), "local_telvolio_obj");
    }

    public void setJsToNavite(Activity activity, WebJsToNativeCallback jsToNativeCallback) {
        // innerHtmlShare in JavaScriptUtils reports through this name.
        addJavascriptInterface(new WebJsToNative(jsToNativeCallback), "webToNavite");
    }

    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallback;

    /**
     * 返回键时网页能后退则后退；在 MainActivity 中事件继续向下传
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Example: with history, the page goes back, and inside MainActivity the result of super
        // is still returned; elsewhere the key is consumed. Without history, super decides alone.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();
            if (context instanceof MainActivity) {
                handled = super.onKeyDown(keyCode, event);
            } else {
                handled = true;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void setVideoFullView(FrameLayout video_fullView) {
        mVideo_fullView = video_fullView;
        localBrowserChromeClient.setVideoFullView(video_fullView);
    }

    /**
     * Deletes two named databases and clears application data through Utils; any exception is
     * printed and swallowed, so clearing can stop part way.
     */
    public static void clearCacheFolder(Context context) {
        try {
            //删除数据库文件
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            Utils.clearApplicationData(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: needCache true with isNetworkAvailable returning 0 gives LOAD_CACHE_ONLY, and any
     * other return gives LOAD_DEFAULT; needCache false gives LOAD_NO_CACHE.
     */
    public void cacheControl(boolean needCache) {

        WebSettings webSettings = getSettings();
        if (needCache) {
            if (Utils.isNetworkAvailable(getContext()) != 0) {
                //根据cache-control决定是否从网络上取数据。 默认cache
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                //没网，则只从本地缓存获取，即离线加载
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            //不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // These storage switches are set again on every call, whatever cache mode was chosen.
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The raw action is compared, so a second finger's pointer-down and pointer-up, which
        // carry index bits, match none of these cases. ACTION_UP is not handled here.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mPointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at y 100 and a move to 160 report 60 with cancel false; the same
                // positions on ACTION_CANCEL report 60 with true.
                float deltaY = ev.getY() - downY;
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(deltaY, false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                float cancelDeltaY = ev.getY() - downY;
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(cancelDeltaY, true);
                }
                break;
        }


        //横向滑动手势：右滑后退，左滑前进
        if (context.getResources().getString(R.string.is_swipe).equals("1")) {
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getX();
                            startY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            int stopX = (int) event.getX();
                            int stopY = (int) event.getY();
                            // Horizontal movement must exceed vertical movement. Example: from
                            // (100,200) to (300,250), 200 > 50, so it goes back if possible; to
                            // (130,300), 30 < 100, so nothing happens; an equal x never navigates.
                            if (stopX > startX) {
                                if (canGoBack()) {
                                    if ((stopX - startX) > (Math.abs(startY - stopY))) {
                                        goBack();
                                    }
                                }
                            } else if (stopX < startX) {
                                if (canGoForward()) {
                                    if ((startX - stopX) > (Math.abs(startY - stopY))) {
                                        goForward();
                                    }
                                }
                            }
                            break;
                    }
                    // Returning false leaves the event to WebView, so scrolling and taps still
                    // work.
                    return false;
                }
            });
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);

    }

    public void setWebTouchLisetner(WebTouchLisetner webTouchLisetner) {
        this.webTouchLisetner = webTouchLisetner;
    }


    public void setBrowserLisetner(LocalBrowserClientListener lisetner) {
        if (localBrowserClient != null) {
            localBrowserClient.setLocalBrowserClientListener(lisetner);
        }
    }

    public void setBrowserChromeClientListener(LocalChromeClientListener listener) {
        if (localBrowserChromeClient != null) {
            localBrowserChromeClient.setLocalChromeClientListener(listener);
        }
    }

    public LocalBrowserChromeClient getLocalBrowserChromeClient() {
        return localBrowserChromeClient;
    }

    public void postJs(final String js) {
        // Posting puts the script on the view's UI thread queue. From KitKat, evaluateJavascript
        // discards the result; earlier, loadUrl runs the script and leaves mOriginalUrl alone for
        // javascript: strings.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(js, null);
                } else {
                    loadUrl(js);
                }
            }
        });
    }
}
