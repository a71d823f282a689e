/*
 * Extends the Tencent X5 WebView into the app's browser view: every constructor runs initBrowser,
 * which sets up settings, cache mode and user agent, then creates and installs the page client and
 * chrome client that callers reach later through the listener setters. The loadUrl override
 * records the last non-script URL as mOriginalUrl, and the page client compares against it to
 * rerun cache control and to fetch a page description. loadBaseUrl and postJs run scripts without
 * touching that record. Touch dispatch reports vertical drag distance to an optional listener and,
 * when the is_swipe resource is "1", turns horizontal swipes into back and forward navigation.
 */
package com.telvolio.webapp.browser.x5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5Browser extends WebView {

    /**
     * Last URL passed to loadUrl that is not a javascript: script; a null URL is stored as null.
     */
    private String mOriginalUrl;
    /**
     * Still null when initBrowser hands it to the chrome client, because the constructors only set
     * it later through setVideoFullView.
     */
    private FrameLayout mVideo_fullView;
    private WebTouchLisetner webTouchLisetner;

    public X5BrowserChromeClient x5BrowserChromeClient;
    public X5BrowserClient x5BrowserClient;
    public MainApplication application = null;

    /**
     * Field initializers run after the WebView super constructor returns, so getContext() already
     * holds the constructor's context here.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());

    public boolean isQRCodeJSCallbakc;

    /**
     * Latest vertical scroll offset in pixels, refreshed on every scroll change.
     */
    public int top;

    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallback;

    public Context context;

    /**
     * Touch-down position of the swipe gesture, truncated to whole pixels and compared on
     * ACTION_UP.
     */
    private int startX;
    private int startY;

    public X5Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public X5Browser(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        initBrowser(context, attrs);
    }

    public X5Browser(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing){
        super(context, attrs, defStyle, privateBrowsing);
        this.context = context;
        initBrowser(context, attrs);
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Splitting the height spec and rebuilding it from the same size and mode leaves it
        // unchanged, so an EXACTLY 800 spec reaches super as EXACTLY 800.
        int expandSpec = heightMeasureSpec;
        int height = MeasureSpec.getSize(expandSpec);
        int mode = MeasureSpec.getMode(expandSpec);

        expandSpec = MeasureSpec.makeMeasureSpec(height, mode);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        top = vert;
    }

    @Override
    public void loadUrl(String url){
        super.loadUrl(url);
        // 执行的脚本不是页面地址
        if (url == null || !url.startsWith("javascript:")) mOriginalUrl = url;
    }

    /**
     * 加载基础JS方法，不做处理
     * @param url
     */
    public void loadBaseUrl(String url) {
        // Skips the override above so injected scripts never overwrite mOriginalUrl.
        super.loadUrl(url);
    }

    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled", "JavascriptInterface"})
    public void initBrowser(Context context, AttributeSet attrs) {
        // The cast throws ClassCastException unless the application class is MainApplication.
        application = (MainApplication) context.getApplicationContext();
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        // Applies from API 17 up; older versions keep the platform default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Below API 18 these three interface names are removed from the page's JavaScript scope.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            // On versions before Lollipop the CookieSyncManager singleton has to exist before
            // cookies are synced.
            CookieSyncManager.createInstance(context);
        }

        // Picks the cache mode from the network state at construction time; it is not rechecked
        // until cacheControl runs again.
        cacheControl(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // 20 MiB, that is 20 × 1024 × 1024 = 20,971,520 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        // getDir creates the private directory if it is missing, so the geolocation database path
        // always exists.
        String databasePath = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // 兼容图片问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below KitKat images start disabled and onPageFinished in X5BrowserClient turns them
            // back on after the page has loaded.
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 不允许混合内容
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 构建传入的 UA 字符串
        String realUA = webSettings.getUserAgentString() + " bsl/1.0";
        // The base agent always gains " bsl/1.0"; the branches below may append more and set the
        // string again.
        webSettings.setUserAgent(realUA);
        // 是否增加微信内置浏览器
        //同时设置定制化ua
        if (getResources().getString(R.string.userAgentType).equals("1")) {
            // Example result: "<default agent> bsl/1.0 MicroMessenger/5.0.1".
            realUA = realUA + " MicroMessenger/5.0.1";
            webSettings.setUserAgentString(realUA);
        } else if (getResources().getString(R.string.userAgentType).equals("2")) {

            // The resource is looked up by name; only a positive id is read, otherwise customUa
            // stays null and isEmpty leaves the agent unchanged.
            int customUAId = ResourcesUtil.getStringId(context, "CustomUA");
            String customUa = null;
            if(customUAId > 0){
                customUa = getResources().getString(customUAId);
            }

            if (!TextUtils.isEmpty(customUa)) {
                realUA = realUA + " " + customUa;
                webSettings.setUserAgentString(realUA);
            }
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The clients are built last so they receive a fully configured view; both setter methods
        // below rely on these fields being non-null.
        x5BrowserClient = new X5BrowserClient(this);
        setWebViewClient(x5BrowserClient);
        x5BrowserChromeClient = new X5BrowserChromeClient(this, mVideo_fullView);
        setWebChromeClient(x5BrowserChromeClient);
    }

    public void setBridge(Activity activity, WebViewJavaScripteCallback jsCallback) {
       // Exposes the Bridge as window.local_telvolio_obj, the object the scripts queued by
       // X5BrowserClient.onPageFinished call for description, charset and injectOk.
       this.addJavascriptInterface(new Bridge(activity, this, jsCallback), "local_telvolio_obj");
    }

    public void setJsToNavite(Activity activity, WebJsToNativeCallback jsToNativeCallback) {
        // Exposed to page scripts under the name "webToNavite".
        this.addJavascriptInterface(new WebJsToNative(jsToNativeCallback), "webToNavite");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean backValue;
        // When history exists the view steps back first; inside MainActivity the key is then also
        // passed to super, while in other contexts it is consumed by returning true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();
            if (context instanceof MainActivity) {
                backValue = super.onKeyDown(keyCode, event);
            } else {
                backValue = true;
            }
        } else {
            backValue = super.onKeyDown(keyCode, event);
        }
        return backValue;
    }

    /**
     * 视频播放
     */
    public void setVideoFullView(FrameLayout videoFullView) {
        // initBrowser has always run by now, so the chrome client exists to receive the container.
        mVideo_fullView = videoFullView;
        x5BrowserChromeClient.setVideoFullView(videoFullView);
    }

    /**
     * 清空缓存
     * @param context
     */
    public static void clearCacheFolder(Context context) {
        // Failures are printed and swallowed, so callers never see an exception from this cleanup.
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            // File.delete removes only an empty directory, so a non-empty external cache folder
            // stays in place.
            if (context.getExternalCacheDir() != null) context.getExternalCacheDir().delete();
            Utils.clearApplicationData(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存控制
     * @param needCache  needCache true:LOAD_DEFAULT（无网络时 LOAD_CACHE_ONLY）  false:LOAD_NO_CACHE
     */
    public void cacheControl(boolean needCache) {
        WebSettings webSettings = getSettings();
        if (needCache) {
            // A result of 0 counts as no network; then pages are served only from cache, and any
            // other value uses the default mode.
            int netWorkType = Utils.isNetworkAvailable(getContext());
            if (netWorkType != 0) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // These three flags are set again on every call, whatever the chosen mode.
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
    }

    int mPointerId;
    /**
     * Y position of the last ACTION_DOWN, the origin for the move and cancel deltas.
     */
    float downY=0;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // getAction packs the pointer index into multi-touch pointer actions, so those fall to the
        // default case.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mPointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down: down at 100 and now at 160 gives 60.
                float deltaY = ev.getY() - downY;
                if(webTouchLisetner != null){
                    webTouchLisetner.onTouchMoveWithCancel(deltaY, false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                float cancelDeltaY = ev.getY() - downY;
                if(webTouchLisetner != null){
                    webTouchLisetner.onTouchMoveWithCancel(cancelDeltaY, true);
                }
                break;
            default:
                break;
        }

        // While the resource is "1", every dispatched event installs a new listener that replaces
        // the previous one; all of them share the startX and startY fields.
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
                            int endX = (int) event.getX();
                            int endY = (int) event.getY();
                            // Example: down at (100,200), up at (300,250) gives 200 across against
                            // 50 down, so the view goes back if it can; a leftward swipe of the
                            // same shape goes forward.
                            if (endX > startX && canGoBack() && (endX - startX) > Math.abs(startY - endY)) {
                                //后退
                                goBack();
                            } else if (endX < startX && canGoForward() && (startX - endX) > Math.abs(startY - endY)) {
                                //前进
                                goForward();
                            }
                            break;
                    }
                    // Returning false leaves the event to the WebView's own handling after the
                    // swipe check.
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

    public void setBrowserLisetner(final X5BrowserClientListener lisetner){
        // The listener is only attached when the client exists; otherwise the call does nothing.
        if(x5BrowserClient != null){
            x5BrowserClient.setX5BrowserClientListener(lisetner);
        }
    }

    public void setBrowserChromeClientListener(final X5ChromeClientListener listener){
        if (x5BrowserChromeClient != null) {
            x5BrowserChromeClient.setX5ChromeClientListener(listener);
        }
    }

    public X5BrowserChromeClient getX5BrowserChromeClient(){
        return x5BrowserChromeClient;
    }

    public void postJs(final String js){
        // post queues the script on the view's UI thread, so this can be called from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(js, null);
                } else {
                    // This fallback goes through the loadUrl override, so js needs the javascript:
                    // prefix to leave mOriginalUrl unchanged.
                    loadUrl(js);
                }
            }
        });
    }
}
