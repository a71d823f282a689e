/*
 * Hosts one web page inside a tab of MainActivity and connects it to the native screen around it.
 * onCreate reads the page arguments, onCreateView builds or reuses the root view, and initView
 * leads to initWebview. initWebview creates either a LocalBrowser or an X5Browser, attaches
 * listeners and loads the url. Page start, progress, ready and error callbacks drive the error
 * layout, the progress bar, the loading dialog and the LoadThread timeout watcher, which all share
 * isFirstLoad, webError, loadProgress and elapsedSeconds. Calls from page JavaScript, EventBus
 * string events, navigation buttons and long-press menus then steer the browser and MainActivity's
 * bars, menus, location, fingerprint and share features.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.MainThread;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flyco.systembar.SystemBarHelper;
import com.google.gson.Gson;
import com.jsyh.fingerpirnt.FingerprintIdentify;
import com.jsyh.fingerpirnt.base.BaseFingerprint;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.AnimatorUtils;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.momo.zxing.utils.LongClickImage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.open.utils.ThreadManager;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements the listener and bridge interfaces itself, so the refresh layout, the long-press
 * handler, the QR decoder, the touch tracker and the JavaScript bridge all call back into this one
 * object and share its fields.
 */
public class WebFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        OnTabReselectListener, View.OnLongClickListener, LongClickImage.LongClickResult, WebJsToNativeCallback, OnRefreshListener, WebTouchLisetner {
    /**
     * initWebview sets only one of x5Browser and localBrowser; the other stays null. The methods
     * below pick one with isLocalWebview() before using it.
     */
    public X5Browser x5Browser;
    /**
     * Set to true only by the default or the arguments. It is cleared the first time a page
     * finishes, fails or times out, and each of those paths posts CheckUpdate(1), so that event
     * goes out once. The splash and guide events only show the loading dialog while it is still
     * true.
     */
    private boolean isFirstLoad = true;
    private String url;
    /**
     * Digit codes run by getFunction when the left or right navigation button is tapped. Each page
     * start resets them from string resources, and controlNavLeftMenu or controlNavRightMenu can
     * replace them from page JavaScript.
     */
    private String leftBtnFunction;
    private String rightBtnFunction;
    private int index;
    /**
     * Name of the JavaScript function saved by getLocationResult; locationListener later calls it
     * with the coordinates as JSON.
     */
    private String callbackLocation;
    private TencentLocationManager mLocationManager;
    private String titleText = "";
    private int rootLayoutId;
    private LinearLayout errorLayout;
    private ViewStub mErrorStub;//初始化ViewStub
    /**
     * False when the arguments carry an empty title. The bar then shows whatever title the page
     * reports through receivedTitleListener.
     */
    private boolean isTitle = true;
    private CustomDialog qrDialog;

    private LocalBrowser localBrowser;
    private BottomSheetDialog bottomSheetDialog;
    private List<ResolveInfo> browserList;
    private MainActivity mMainActivity;
    private FingerprintIdentify mFingerprintIdentify;
    private ClassicsHeader header;
    private SmartRefreshLayout mRefreshLayout;
    private ProgressBar webProgress;
    /**
     * Set by pull-to-refresh and tab reselect so that the next page start skips the full-screen
     * loading dialog. It is cleared again when the page is ready.
     */
    private boolean isPullRefreshAction;
    /**
     * Written on the UI thread and read by LoadThread once per second, so it is volatile.
     */
    private volatile int elapsedSeconds = 0;
    /**
     * Latest progress value from the chrome client, from 0 to 100; LoadThread compares it with the
     * 70 and 100 thresholds.
     */
    private volatile int loadProgress = 0;
    /**
     * Acts as the stop token for LoadThread: a running thread loops only while this field still
     * refers to it, so assigning null or a newer thread ends the old loop.
     */
    private volatile LoadThread thread;
    /**
     * Timeout in seconds, read from a string resource, used when progress is still below 70.
     */
    private int loadingTime_70;
    /**
     * Timeout in seconds, read from a string resource, used when progress is still below 100.
     */
    private int loadingTime_100;
    /**
     * Used for both timeouts when their string resource is empty.
     */
    private int defautl_time = 20;//如果本地没有配置超时
    private ActionMenuPopuWindow popuWindow;
    /**
     * Last value shown in the thin progress bar. Reaching 100 makes the next progress callback
     * hide the bar and reset this field to 0.
     */
    private int webProgressPer = 0;
    /**
     * Raised by both pageErrorListener implementations. The local pageReadyListener reads it to
     * decide whether to restore the browser view.
     */
    boolean webError=false;

    /**
     * 设置WebView的LayerType
     */
    public void setBrowserLayerType(int layerType){
        // Chooses the view with Utils.isLocalWebview(getContext()) and passes no Paint. It needs
        // initWebview to have run first, because both browser fields are null before then.
        if(Utils.isLocalWebview(getContext())){
            localBrowser.setLayerType(layerType,null);
        }else{
            x5Browser.setLayerType(layerType,null);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host to MainActivity, so this fragment can only be attached to that activity.
        // Almost every method below reaches the navigation bar, the tab host and the menus through
        // this reference.
        mMainActivity = (MainActivity) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here makes onEventMainThread receive posted String events for the whole life
        // of the fragment; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // Without arguments the defaults stay: isFirstLoad true, titleText empty with isTitle
        // true, url null and index 0.
        if (bundle != null) {
            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            if (TextUtils.isEmpty(titleText)) {
                isTitle = false;
            }
            url = bundle.getString("url");
            index = bundle.getInt("tab_index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Once built, the root view is reused instead of inflated again, so the loaded page and
        // its history survive the view being recreated. It is first detached from its old parent,
        // because a View can have only one parent.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            // Picks one of four layouts. The "full" variants are used when the tab bar alpha
            // counts as translucent and the navigation bar is on; webViewType "1" selects the X5
            // layouts, any other value the local ones. Example: webViewType "1" with an opaque tab
            // bar gives fragment_x5_web.
            if (Utils.isAlpha(mAppConfig.tabBarAlpha) && mAppConfig.isNav) {
                if ("1".equals(mAppConfig.webViewType)) {
                    rootLayoutId = R.layout.fragment_x5_web_full;
                } else {
                    rootLayoutId = R.layout.fragment_local_web_full;
                }
            } else {
                if ("1".equals(mAppConfig.webViewType)) {
                    rootLayoutId = R.layout.fragment_x5_web;
                } else {
                    rootLayoutId = R.layout.fragment_local_web;
                }
            }


            mRootView = inflater.inflate(rootLayoutId, container, false);
            initView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        L.e("momo", "WebFragment : onResume()执行完毕");
        // A loading dialog left over from the previous page is closed whenever the tab comes back.
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onResume();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onResume();
            }
        }
        // Restores the left button action that MainActivity kept for this page, whether it came
        // from a page start or from JavaScript.
        if (!TextUtils.isEmpty(((MainActivity) getActivity()).dynamicLeftNavigation)) {
            leftBtnFunction = ((MainActivity) getActivity()).dynamicLeftNavigation;
        }
        if (mAppConfig.isNav) {

            // Applies the icon only when a mipmap with the name in the LeftBtn string exists (id
            // above 0) and the activity has created the button.
            if (ResourcesUtil.getMipmapId(getContext(), getString(R.string.LeftBtn)) > 0 && ((MainActivity) getActivity()).mLeftMenu != null) {
                int leftId = ResourcesUtil.getMipmapId(getContext(), getString(R.string.LeftBtn));
                ((MainActivity) getActivity()).mLeftMenu.setImageResource(leftId);
            }
            // Same rule for the right button, using the mipmap named by the RightBtn string.
            if (ResourcesUtil.getMipmapId(getActivity(), getString(R.string.RightBtn)) > 0 && ((MainActivity) getActivity()).share != null) {
                int rightId = ResourcesUtil.getMipmapId(getActivity(), getString(R.string.RightBtn));
                ((MainActivity) getActivity()).share.setImageResource(rightId);
            }
        }

    }

    @Override
    public void onPause() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onPause();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onPause();
            }
        }
        // Stops any fingerprint check started by the page, so the sensor is not held while the
        // fragment is paused.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check lets onDestroy run safely even if registration did not happen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stops location updates that a getLocationResult request may have left running.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
        }
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        // Clears the thread field so LoadThread leaves its loop and cannot show the timeout dialog
        // after the fragment is gone.
        stopTiming();
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.destroy();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.destroy();
            }
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        if (!mAppConfig.isShowNavTitle) {
            ((MainActivity) getActivity()).title.setVisibility(View.GONE);
        } else {
            //字体大小
            float txtSize = Float.parseFloat(getResources().getString(R.string.title_text_size));
            ((MainActivity) getActivity()).title.setTextSize(txtSize);
            ((MainActivity) getActivity()).title.setText(titleText);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initView(View v) {
        // A non-empty loadingTime_70 resource must be an integer, or parseInt throws. An empty one
        // falls back to defautl_time.
        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_70))) {
            loadingTime_70 = defautl_time;
        } else {
            loadingTime_70 = Integer.parseInt(getResources().getString(R.string.loadingTime_70));
        }
        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_100))) {
            loadingTime_100 = defautl_time;
        } else {
            loadingTime_100 = Integer.parseInt(getResources().getString(R.string.loadingTime_100));
        }
        // The error layout stays a ViewStub until the first load error inflates it.
        mErrorStub = (ViewStub) v.findViewById(R.id.vsErrorLayout);
        webProgress = (ProgressBar) v.findViewById(R.id.webProgress);
        webProgress.setMax(100);

        mRefreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
        header = (ClassicsHeader) v.findViewById(R.id.header);
        header.setPrimaryColor(Color.WHITE);
        // Pull-to-refresh starts from the app config. Each page start resets it, and
        // onJsRefreshEnable can change it.
        mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        initWebview(v);
        // When the is_location flag is off, mLocationManager stays null. onDestroy checks for that
        // before removing updates.
        if (getResources().getBoolean(R.bool.is_location)) {
            mLocationManager = TencentLocationManager.getInstance(getActivity());
        }

    }

    private void initWebview(View v) {
        // Both branches wire the view the same way before loading: the JavaScript bridge and
        // callbacks point at this fragment, full-screen video goes into the activity's
        // frameLayout, and listeners are set before loadUrl so the first page's events are not
        // missed.
        if (isLocalWebview()) {
            localBrowser = (LocalBrowser) v.findViewById(R.id.localBrowser);
            localBrowser.setBridge(getActivity(), this);
            //将Javascript调用Native的接口通过回调的方式返回给当前Fragment
            localBrowser.setJsToNavite(getActivity(), this);
            // Returning false leaves the touch unconsumed, so the WebView still handles scrolling
            // and taps itself.
            localBrowser.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            localBrowser.setVerticalScrollBarEnabled(false);
            localBrowser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
            localBrowser.setVideoFullViewCallback(mMainActivity);
            //设置一系列监听
            initLocalBrowserLinstener();
            //载入网页
            localBrowser.loadUrl(url);
        } else {
            x5Browser = (X5Browser) v.findViewById(R.id.browser);
            // The X5 view is made visible here because the layout does not show it by default.
            x5Browser.setVisibility(View.VISIBLE);
            x5Browser.setBridge(getActivity(), this);
            //将Javascript调用Native的接口通过回调的方式返回给当前Fragment
            x5Browser.setJsToNavite(getActivity(), this);
            x5Browser.getView().setVerticalScrollBarEnabled(false);
            x5Browser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
            x5Browser.getX5BrowserChromeClient().setVideoFullScreenCallback(mMainActivity);
            //设置一系列监听
            x5BrowserListener();
            //载入网页
            x5Browser.loadUrl(url);
        }
    }

    private void x5BrowserListener() {
        // Touch moves are reported to onTouchMoveWithCancel only when the config asks for bars
        // that hide while sliding.
        if (mAppConfig.slideHideNavWithTabLayout) {
            x5Browser.setWebTouchLisetner(this);
        }
        //浏览器监听
        x5Browser.setBrowserLisetner(new X5BrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(X5Browser browser, String url) {

            }

            @Override
            public void pageErrorListener(X5Browser browser, String url, int errorCode) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);
                x5Browser.setVisibility(View.GONE);
                webError=true;
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView error = (TextView) errorLayout.findViewById(R.id.error);
                TextView errorCodeTv = (TextView) errorLayout.findViewById(R.id.errorCode);
                errorCodeTv.setText("错误代码: " + errorCode);
                // Message choice: no network (isNetworkAvailable returns 0) gives the network
                // error text. Otherwise code -7 gives the timeout text and any other code the
                // connection error text. Example: code -2 while online gives the connection error
                // text.
                if (Utils.isNetworkAvailable(getContext()) == 0) {
                    error.setText("网络错误");
                } else {
                    if (errorCode == -7) {
                        error.setText("网络连接超时");
                    } else {
                        error.setText("连接错误");
                    }
                }
            }

            @Override
            public void pageReadyListener(X5Browser browser, String url) {
                mAppConfig.listimg = new ArrayList<String>();
                // First script: for each img whose class contains bslImgClick, passes its src to
                // readImageUrl on the page's local_telvolio_obj bridge object.
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()");

                // Second script: gives the same images an onclick that calls openImage with the
                // clicked src. That reaches onImageClick, which looks the src up in the list built
                // by the first script.
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){" +
                        " window.local_telvolio_obj.openImage(this.src);" +
                        "}" +
                        "} " +
                        "}" +
                        "})()");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                if (loadingView != null) {
                    // The dialog is only dismissed while the fragment is resumed; onResume
                    // dismisses it otherwise.
                    if (isResumed()) {
                        loadingView.dismiss();
                    }
                }
            }

            @Override
            public void pageStartedListener(X5Browser browser, String url, Bitmap favicon) {
                // Each new page starts with the default left and right button actions from
                // resources, and these are copied to MainActivity so onResume can restore them.
                leftBtnFunction = getResources().getString(R.string.NavBarLeftBtnFunction);
                ((MainActivity) getActivity()).dynamicLeftNavigation = leftBtnFunction;
                rightBtnFunction = getResources().getString(R.string.NavBarRightBtnFunction);
                ((MainActivity) getActivity()).dynamicRightNavigation = rightBtnFunction;
                mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh);
                // When offline, only a toast is shown and any refresh spinner is closed. The bar
                // changes, the loading dialog and the timeout watcher are all skipped.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    // controlHidenNavBar "0" hides the navigation bar and "1" shows it; any other
                    // value leaves it alone.
                    if (mAppConfig.isNav && mAppConfig.controlHidenNavBar.equals("0")) {
                        ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                    } else if (mAppConfig.isNav && mAppConfig.controlHidenNavBar.equals("1")) {
                        ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                    }
                    // controlHidenTabBar "0" passes "0" to MainActivity; any other value passes
                    // "1". The first argument false marks the call as not coming from JavaScript.
                    if (mAppConfig.isBottomMenu && mAppConfig.controlHidenTabBar.equals("0")) {
                        mMainActivity.controlBottomTabLayout(false, "0");
                    } else if (mAppConfig.isBottomMenu) {
                        mMainActivity.controlBottomTabLayout(false, "1");
                    }
                    // The full loading dialog is used only when progressType is "1", and never for
                    // a pull-to-refresh or a tab reselect reload.
                    if (loadingView != null && isPullRefreshAction == false) {
                        if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {
                            loadingView.show();
                        }
                    }
                    // Starts a new LoadThread for this page; starting it also ends any watcher
                    // left from the previous page.
                    if (getResources().getBoolean(R.bool.is_timeout)) {
                        WebFragment.this.startTiming();
                    }
                }

                // A page start after an error brings the browser back and hides the error layout,
                // for example after the reload button is tapped.
                if (errorLayout != null) {
                    if (errorLayout.getVisibility() == View.VISIBLE) {
                        errorLayout.setVisibility(View.GONE);
                        x5Browser.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        x5Browser.setBrowserChromeClientListener(new X5ChromeClientListener() {
            @Override
            public void pageProgressListener(X5Browser browser, int progress) {
                loadProgress = progress;
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0")) {
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0")) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(X5Browser browser, String title) {
                // Page titles replace the bar text only when no fixed title came in the arguments.
                if (!isTitle) {
                    titleText = title;
                    ((MainActivity) getActivity()).title.setText(titleText);
                }
            }
        });
        // Long presses go to onLongClick, which offers image and link actions.
        x5Browser.setOnLongClickListener(this);
    }

    /**
     * Mirrors x5BrowserListener for the local view. The differences are that pageReadyListener
     * restores the view when there was no error, and pageStartedListener does not touch the error
     * layout.
     */
    private void initLocalBrowserLinstener() {
        if (mAppConfig.slideHideNavWithTabLayout) {
            localBrowser.setWebTouchLisetner(this);
        }

        //浏览器监听
        localBrowser.setBrowserLisetner(new LocalBrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(LocalBrowser browser, String url) {

            }

            @Override
            public void pageErrorListener(LocalBrowser browser, String url, int errorCode) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);
                localBrowser.setVisibility(View.GONE);
                webError=true;
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView error = (TextView) errorLayout.findViewById(R.id.error);
                TextView errorCodeTv = (TextView) errorLayout.findViewById(R.id.errorCode);
                errorCodeTv.setText("错误代码: " + errorCode);
                if (Utils.isNetworkAvailable(getContext()) == 0) {
                    error.setText("网络错误");
                } else {
                    if (errorCode == -7) {
                        error.setText("网络连接超时");
                    } else {
                        error.setText("连接错误");
                    }
                }
            }

            @Override
            public void pageReadyListener(LocalBrowser browser, String url) {
                //网页加载完毕后获取界面上Class名字含有bslImgClick的图片
                mAppConfig.listimg = new ArrayList<>();
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()");
                //为上面获取到的图片设置点击事件
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){" +
                        " window.local_telvolio_obj.openImage(this.src);" +
                        "}" +
                        "} " +
                        "}" +
                        "})()");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                if (loadingView != null) {
                    if (isResumed()) {
                        loadingView.dismiss();
                    }
                }

                // A ready callback that follows an error keeps the error layout up; the next clean
                // load restores the browser. Resetting webError here makes each load start without
                // an earlier error. Example: a failed load leaves the layout visible and resets
                // the flag, and a later successful load hides it.
                if (webError==false){
                    if (errorLayout!=null){
                        errorLayout.setVisibility(View.GONE);
                    }
                    localBrowser.setVisibility(View.VISIBLE);
                }
                webError=false;
            }
            @Override
            public void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon) {
                leftBtnFunction = getResources().getString(R.string.NavBarLeftBtnFunction);
                ((MainActivity) getActivity()).dynamicLeftNavigation = leftBtnFunction;
                rightBtnFunction = getResources().getString(R.string.NavBarRightBtnFunction);
                ((MainActivity) getActivity()).dynamicRightNavigation = rightBtnFunction;
                mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh);
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    if (mAppConfig.isNav && mAppConfig.controlHidenNavBar.equals("0")) {
                        ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                    } else if (mAppConfig.isNav && mAppConfig.controlHidenNavBar.equals("1")) {
                        ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                    }
                    if (mAppConfig.isBottomMenu && mAppConfig.controlHidenTabBar.equals("0")) {
                        mMainActivity.controlBottomTabLayout(false, "0");
                    } else if (mAppConfig.isBottomMenu) {
                        mMainActivity.controlBottomTabLayout(false, "1");
                    }
                    if (loadingView != null && isPullRefreshAction == false) {
                        if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {
                            loadingView.show();
                        }
                    }
                    if (getResources().getBoolean(R.bool.is_timeout)) {
                        WebFragment.this.startTiming();
                    }
                }
            }
        });

        localBrowser.setBrowserChromeClientListener(new LocalChromeClientListener() {
            @Override
            public void pageProgressListener(LocalBrowser browser, int progress) {
                // Same progress handling as the X5 listener: only progressType "0" uses the thin
                // bar, and the callback after 100 hides it 800 ms later.
                loadProgress = progress;
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0")) {
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0")) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(LocalBrowser browser, String title) {
                if (!isTitle) {
                    titleText = title;
                    ((MainActivity) getActivity()).title.setText(titleText);
                }
            }
        });
        localBrowser.setOnLongClickListener(this);

    }

    /**
     * Created while the fragment is constructed, so it is bound to that thread's looper, normally
     * the main one. LoadThread sends its timeout message through it so the dialog is built on that
     * thread.
     */
    private LoadHandler mLoadhandler = new LoadHandler();

    /**
     * Each call resets the counter and starts a new watcher. Replacing the field ends any older
     * watcher at its next loop check.
     */
    private void startTiming() {
        elapsedSeconds = 0;
        thread = new LoadThread();
        thread.start();
    }

    /**
     * Clearing the field is the only stop signal; the thread is not interrupted.
     */
    private void stopTiming() {
        elapsedSeconds = 0;
        thread = null;
    }

    @Override
    protected void initData() {

    }

    public X5Browser getX5Browser() {
        return x5Browser;
    }

    public LocalBrowser getLocalBrowser() {
        return localBrowser;
    }

    /**
     * Returns whichever view initWebview created, typed as ViewGroup so JavaScriptUtils and the
     * cache cleaner can take either browser.
     */
    public ViewGroup getBrowser() {
        if (isLocalWebview()) {
            return getLocalBrowser();
        } else {
            return getX5Browser();
        }
    }

    /**
     * Queues loadUrl on the view's message queue, so the script runs on the UI thread even when
     * the caller is a fingerprint callback. Nothing happens before the local view exists.
     */
    public void localBrowserPost(final String js) {
        if (localBrowser != null) {
            localBrowser.post(new Runnable() {
                @Override
                public void run() {
                    localBrowser.loadUrl(js);
                }
            });
        }
    }

    /**
     * Same as localBrowserPost, for the X5 view.
     */
    public void x5BrowserPost(final String js) {
        if (x5Browser != null) {
            x5Browser.post(new Runnable() {
                @Override
                public void run() {
                    x5Browser.loadUrl(js);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isLocalWebview()) {
            localBrowser.activityResult.run(requestCode, resultCode, data);
        } else {
            x5Browser.activityResult.run(requestCode, resultCode, data);
        }
    }

    /**
     * Main-thread handler with two kinds of message. Without obj, what 0 and 1 show and hide the
     * left button, 2 and 3 hide and show the right (share) button, and 6 carries the url and src
     * that requestFocusNodeHref filled in after a long press on an image link. With obj, the
     * message holds a saved picture path.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj == null) {
                switch (msg.what) {
                    case 0:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.GONE);
                        }

                        break;
                    case 3:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 6:
                        String url = (String) msg.getData().get("url");
                        String src = (String) msg.getData().get("src");
                        showWindow(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, src, url);
                        break;
                    default:
                        break;
                }
            } else {
                //图片下载的Handler
                String picFile = (String) msg.obj;
                // The last path segment becomes the gallery title. Example: "/storage/pics/a.jpg"
                // gives "a.jpg".
                String[] split = picFile.split("/");
                String fileName = split[split.length - 1];
                // 把文件插入到系统图库
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), picFile, fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 最后通知图库更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picFile)));
            }
        }
    };

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Offline refreshes are closed at once. Otherwise the page reloads, and the spinner is
        // closed by pageReadyListener or pageErrorListener.
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "暂无网络");
            mRefreshLayout.finishRefresh(true);
        } else {
            isPullRefreshAction = true;
            if (isLocalWebview()) {
                if (localBrowser != null) {
                    localBrowser.reload();
                }
            } else {
                if (x5Browser != null) {
                    x5Browser.reload();
                }
            }
        }
    }

    @Override
    public void onTabReselect() {
        // Does nothing until the active browser exists.
        if (isLocalWebview() ? localBrowser != null : x5Browser != null) {
            String currentUrl;
            if (isLocalWebview()) {
                currentUrl = localBrowser.getUrl();
            } else {
                currentUrl = x5Browser.getUrl();
            }
            // A non-empty mainUrl on this tab's bottom config item switches url to the item's
            // getUrl and is then cleared, so the switch happens only once.
            if(!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getMainUrl())){
                url=mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl();
                mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).setMainUrl("");
            }
            if (isLocalWebview()) {
                // Reloads the tab's url only when the browser has left its original URL. For
                // example, reselecting while still on the first page does nothing. It is marked as
                // a pull refresh so no full loading dialog appears.
                if (!TextUtils.isEmpty(currentUrl) && !localBrowser.getmOriginalUrl().equals(currentUrl)) {
                    isPullRefreshAction = true;
                    localBrowser.loadUrl(url);
                }
            } else {
                if (!TextUtils.isEmpty(currentUrl) && !x5Browser.getmOriginalUrl().equals(currentUrl)) {
                    isPullRefreshAction = true;
                    x5Browser.loadUrl(url);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // R.id.reload is the error layout button. The navigation buttons run the action codes
            // currently stored for this page.
            case R.id.reload:
                //重新加载的点击事件
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case R.id.ivOpenLeft:
                getFunction(leftBtnFunction);
                break;
            case R.id.share:
                getFunction(rightBtnFunction);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Popup menu items are matched by id: 100 shares and 200 starts a QR scan with the
        // configured callback. Any choice closes the popup.
        NavMenuConfig.NavigtionMenu itemData = mNavMenuConfig.getNavigtionMenu().get(position);
        switch (itemData.getId()) {
            case 100: //分享
                getShare();
                break;

            case 200://二维码
                OverrideUrlUtils.qrcoderWithCallback(getContext(), mAppConfig.qrCallback);
                break;
            default:
                break;
        }
        popuWindow.dismiss();
    }

    /**
     * Returns false while the active browser has not been created.
     */
    public boolean canGoback() {

        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.canGoBack();
            }
        } else {
            if (x5Browser != null) {
                return x5Browser.canGoBack();
            }
        }
        return false;
    }

    /**
     * Timeout watcher that checks once per second until the thread field no longer points to it.
     */
    public class LoadThread extends Thread {
        @Override
        public void run() {
            Thread thisThread = Thread.currentThread();
            // Thread.run does nothing here, because this thread was created without a Runnable.
            super.run();
            while (thread == thisThread) {
                // Progress 100 ends the watch silently. Below 70 after loadingTime_70 seconds, or
                // below 100 after loadingTime_100 seconds, it ends and sends message 1. Example
                // with 10 and 30: progress 80 at 10 s keeps waiting, and still 80 at 30 s triggers
                // the dialog.
                if (loadProgress == 100) {
                    stopTiming();
                } else if (loadProgress < 70 && elapsedSeconds >= loadingTime_70) {
                    stopTiming();
                    mLoadhandler.sendEmptyMessage(1);
                } else if (loadProgress < 100 && elapsedSeconds >= loadingTime_100) {
                    stopTiming();
                    mLoadhandler.sendEmptyMessage(1);
                }
                try {
                    // The counter grows before each one-second sleep, so elapsedSeconds is roughly
                    // the number of seconds since startTiming.
                    elapsedSeconds++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles message 1 from LoadThread: shows the load-failure dialog whose confirm button
     * reloads the active browser, and posts CheckUpdate(1) if no page has finished yet.
     */
    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A new dialog is built on every timeout and replaces the one in customDialog.
                    customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.hide();
                            if (isLocalWebview()) {
                                localBrowser.reload();
                            } else {
                                x5Browser.reload();
                            }
                        }
                    });
                    customDialog.show("数据加载失败", "取消", "重新加载");
                    if (isFirstLoad) {
                        EventBus.getDefault().post(new CheckUpdate(1));
                        isFirstLoad = false;
                    }
                    break;
            }
        }
    }

    private CustomDialog customDialog = null;


    @Override
    public void onCreenOrientation(String orientation) {
        // "2" requests landscape and "1" portrait. Any value, including others, is still saved
        // under js_orientation.
        if ("2".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("1".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SPUtils.put(context, "js_orientation", orientation);
    }

    @Override
    public void onAwakeOtherBrowser(String url) {
        // An empty appoint_browser resource lets the user choose from BrowserListDialog. Otherwise
        // "0" uses the first browser found by Utils.allBrowser, "1" to "3" use fixed package
        // names, and any other value does nothing. A missing app gives a toast.
        String appointBrowser = getResources().getString(R.string.appoint_browser);
        if (TextUtils.isEmpty(appointBrowser)) {
            final BrowserListDialog browserListDialog = new BrowserListDialog();
            if (isLocalWebview()) {
                localBrowser.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty url means the page currently shown. The value is read inside
                        // post so getUrl runs on the UI thread.
                        if (TextUtils.isEmpty(url)) {
                            browserListDialog.setUrl(localBrowser.getUrl());
                        } else {
                            browserListDialog.setUrl(url);
                        }
                    }
                });
            } else {
                x5Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserListDialog.setUrl(x5Browser.getUrl());
                        } else {
                            browserListDialog.setUrl(url);
                        }
                    }
                });
            }
            browserListDialog.show(getFragmentManager(), "browserListDialog");
        } else {
            switch (appointBrowser) {
                case "0":
                    browserList = Utils.allBrowser(context);
                    if (browserList.size() > 0 && Utils.isAvilible(context, browserList.get(0).activityInfo.packageName)) {
                        openUrl(browserList.get(0).activityInfo.packageName, url);
                    } else {
                        Utils.showToast(context, "您的手机没有安装浏览器");
                    }
                    break;
                case "1":
                    if (Utils.isAvilible(context, "com.UCMobile")) {
                        openUrl("com.UCMobile", url);
                    } else {
                        Utils.showToast(context, "您没有安装UC浏览器");
                    }
                    break;
                case "2":
                    if (Utils.isAvilible(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt", url);
                    } else {
                        Utils.showToast(context, "您没有安装QQ浏览器");
                    }
                    break;
                case "3":
                    if (Utils.isAvilible(context, "com.android.chrome")) {
                        openUrl("com.android.chrome", url);
                    } else {
                        Utils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void openUrl(final String packageName, final String url) {
        // Posted through handler with no delay so the intent is started on the main thread. It
        // builds an ACTION_VIEW intent for the URL, or the current page when the URL is empty,
        // aimed at the class of the package's launch activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String newUrl = url;
                if (TextUtils.isEmpty(url)) {
                    if (isLocalWebview()) {
                        newUrl = localBrowser.getUrl();
                    } else {
                        newUrl = x5Browser.getUrl();
                    }
                }
                intent.setData(Uri.parse(newUrl));
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                ComponentName componentName = launchIntent.resolveActivity(pm);
                String className = componentName.getClassName();
                intent.setClassName(packageName, className);
                startActivity(intent);
            }
        }, 0);
    }


    @Override
    public void controlNavigatorLayout(final String flag) {
        // Ignored while the bars are hidden by swiping, when the navigation bar is off, or before
        // its layout exists.
        if (!((MainActivity) getActivity()).touchHide && mAppConfig.isNav && ((MainActivity) getActivity()).mNavigateLayout != null) {
            ((MainActivity) getActivity()).mNavigateLayout.post(new Runnable() {
                @Override
                public void run() {
                    // "0" hides the bar with a 45dp animation when it has height, and marks it
                    // hidden by JavaScript. Any other non-empty flag shows it only when its height
                    // is 0 or less. An empty flag toggles it by its visibility. jsNavCallGone then
                    // blocks swipe hiding in onTouchMoveWithCancel.
                    if (!TextUtils.isEmpty(flag)) {
                        if (flag.equals("0")) {
                            //隐藏导航栏
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() > 0) {
                                AnimatorUtils.viewHide(((MainActivity) getActivity()).mNavigateLayout, mRootView, Utils.dip2px(getContext(),45));
                            }
                            mMainActivity.jsNavCallGone = true;
                        } else {
                            //展示导航栏
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() <= 0) {
                                ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                                AnimatorUtils.viewShow(((MainActivity) getActivity()).mNavigateLayout, Utils.dip2px(getContext(),45));
                                mMainActivity.jsNavCallGone = false;
                            }
                        }
                    } else {
                        if (((MainActivity) getActivity()).mNavigateLayout.getVisibility() == View.GONE) {
                            //展示导航栏
                            AnimatorUtils.viewShow(((MainActivity) getActivity()).mNavigateLayout, Utils.dip2px(getContext(),45));
                            mMainActivity.jsNavCallGone = false;
                        } else {
                            ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                            mMainActivity.jsNavCallGone = true;
                        }
                    }

                }
            });

        }
    }

    @Override
    public void controlBottomTabLayout(boolean jscallback, String flag) {
        //调用tabLayout
        if (mAppConfig.isBottomMenu) {
            // Always forwards true to mark the call as coming from JavaScript, whatever jscallback
            // holds; nothing happens without a bottom menu.
            mMainActivity.controlBottomTabLayout(true, flag);
        }
    }

    @Override
    public void controlLeftMenuLayout(String state) {
        // "1" opens and "0" closes the left menu, and only when the is_left_menu flag is on.
        if (getResources().getBoolean(R.bool.is_left_menu)) {
            if ("1".equals(state)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(state)) {
                mMainActivity.closeLeftMenu();
            }
        }
    }


    @Override
    public void getLocationResult(String callback) {
        // Saves the callback name and asks for updates every 5000 ms at request level 3.
        // locationListener removes itself after the first successful fix, so one request gives one
        // answer.
        callbackLocation = callback;
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(5000) //设置定位周期（单位：毫秒）
                .setRequestLevel(3);  //设置定位级别
        mLocationManager.requestLocationUpdates(request, locationListener);
    }

    @Override
    public void controlNavLeftMenu(final String operator, final String imageUrl) {
        // Pattern.matches needs the whole string to be one digit. Example: "3" sets the left
        // action to 3 and loads imageUrl into the button, with the navLRIcons icon for "3" as the
        // error image. "12", "a" or empty hide the button through message 1.
        if (!TextUtils.isEmpty(operator) && Pattern.matches("\\d", operator)) {
            handler.sendEmptyMessage(0);
            ((MainActivity) getActivity()).dynamicLeftNavigation = operator;
            leftBtnFunction = operator;
            final int id = mAppConfig.navLRIcons.get(operator);
            ((MainActivity) getActivity()).mLeftMenu.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(imageUrl)
                            .error(id).into(((MainActivity) getActivity()).mLeftMenu);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void controlNavRightMenu(String operator, final String imageUrl) {
        // Same rule as the left button: one digit sets the right action and icon through message
        // 3, and anything else hides the button through message 2.
        if (!TextUtils.isEmpty(operator) && Pattern.matches("\\d", operator)) {
            handler.sendEmptyMessage(3);
            ((MainActivity) getActivity()).dynamicRightNavigation = operator;
            rightBtnFunction = operator;
            final int id = mAppConfig.navLRIcons.get(operator);
            ((MainActivity) getActivity()).share.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(imageUrl)
                            .error(id).into(((MainActivity) getActivity()).share);
                }
            });
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onFingerprint(String callback) {
        initFingerprint(callback);
    }

    @Override
    public void onHistoryBack() {
        if (isLocalWebview()) {
            localBrowser.reload();
        } else {
            x5Browser.reload();
        }
    }


    @Override
    public void onSetStateBarColor(String color) {
        try {
            // Color.parseColor throws for anything it cannot parse, and the catch turns that into
            // a no-op. Only red, green and blue are kept, so "#80FF0000" becomes opaque red.
            int parsedColor = Color.parseColor(color);
            final int red = Color.red(parsedColor);
            final int green = Color.green(parsedColor);
            final int blue = Color.blue(parsedColor);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).barHeight.setBackgroundColor(Color.rgb(red, green, blue));
                    // The color is also saved as the app's navigation color and applied to the
                    // navigation bar when it is enabled.
                    mAppConfig.mNavColor = Color.rgb(red, green, blue);
                    if (mAppConfig.isNav) {
                        ((MainActivity) getActivity()).mNavigateLayout.setBackgroundColor(mAppConfig.mNavColor);
                    }
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabBarColor(String color) {
        final int tabBarColor;
        try {
            // An unparsable color returns without a change. Alpha is kept here, unlike
            // onSetStateBarColor.
            tabBarColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Runs only when the tab host has at least one child. Each tab view in the widget then
        // gets the same background.
        if (mMainActivity.mTabHost.getChildCount()>=1){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mMainActivity.mTabHost.getTabWidget().getChildCount(); i++) {
                        mMainActivity.mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(tabBarColor);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void onHideState(final String state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // "1" shows the status bar. On KITKAT or lower, the first time it sizes the
                // barHeight spacer with SystemBarHelper and records that; otherwise it just makes
                // the spacer visible.
                if ("1".equals(state)) {
                    ((MainActivity) getActivity()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !((MainActivity) getActivity()).isBarHeightVisiable) {
                        ((MainActivity) getActivity()).isBarHeightVisiable = true;
                        View barHeight = ((MainActivity) getActivity()).barHeight;
                        SystemBarHelper.setHeightAndPadding(getContext(), barHeight);
                    } else {
                        ((MainActivity) getActivity()).barHeight.setVisibility(View.VISIBLE);
                    }
                }
                // "0" goes full screen. On KITKAT or lower the spacer keeps the status bar height;
                // newer versions hide it.
                if ("0".equals(state)) {
                    ((MainActivity) getActivity()).isBarHeightVisiable = false;
                    ((MainActivity) getActivity()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        View barHeight = ((MainActivity) getActivity()).barHeight;
                        ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                        layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext());
                        barHeight.setLayoutParams(layoutParams);
                    } else {

                        ((MainActivity) getActivity()).barHeight.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    @Override
    public void onJsRefreshEnable(final String enable) {
        // Only "1" and "0" change pull-to-refresh; other values are ignored.
        if ("1".equals(enable)) {
            mRefreshLayout.setEnableRefresh(true);
        } else if ("0".equals(enable)) {
            mRefreshLayout.setEnableRefresh(false);
        }
    }

    @Override
    public void onImageClick(String imageUrl) {
        // Opens the viewer at the tapped image's place in the list collected when the page was
        // ready, or at 0 when the URL is not in it.
        int index = 0;
        if (mAppConfig.getListimg().indexOf(imageUrl) > -1) {
            index = mAppConfig.getListimg().indexOf(imageUrl);
        }
        showWebImage(mAppConfig.getListimg(), index);
    }

    @Override
    public boolean onLongClick(View v) {
        // When the isLongClick flag is true, every long press is consumed with no menu.
        if (getResources().getBoolean(R.bool.isLongClick)) {
            return true;
        }
        if (isLocalWebview()) {

            WebView.HitTestResult localBrowserHitTestResult = localBrowser.getHitTestResult();
            final int type = localBrowserHitTestResult.getType();
            // Plain image: the menu gets the image URL. Image inside a link: the href is requested
            // and comes back as message 6 to handler, which calls showWindow. Plain link: the menu
            // gets the link. Other hit types return false so the view's default handling runs.
            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                showWindow(type, localBrowserHitTestResult.getExtra(), null);
                return true;
            } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                Message message = handler.obtainMessage();

                message.what = 6;

                //此函数获取图片Src地址并回调
                localBrowser.requestFocusNodeHref(message);
                return true;
            } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                showWindow(type, null, localBrowserHitTestResult.getExtra());
                return true;
            }
        } else {
            //获得当前焦点元素
            com.tencent.smtt.sdk.WebView.HitTestResult hitTestResult = x5Browser.getHitTestResult();
            //对哪个类型
            final int type = hitTestResult.getType();
            if (type == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE) {
                //开始进行图片的保存或转为二维码
                showWindow(type, hitTestResult.getExtra(), null);
                return true;
            } else if (type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                Message message = handler.obtainMessage();
                message.what = 6;
                x5Browser.requestFocusNodeHref(message);
                return true;
            } else if (type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                showWindow(type, null, hitTestResult.getExtra());
                return true;
            }
        }


        return false;
    }

    private void showWindow(int type, String imgUrl, String url) {
        // A new sheet is built on every call. Each hit type first checks whether any of its
        // actions is enabled and returns without showing anything if none is.
        bottomSheetDialog = new BottomSheetDialog(context);
        View bottomView = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(bottomView);

        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            // Example: save image, copy image URL and is_qrcode all off means a long press on an
            // image shows nothing.
            if (!mAppConfig.longClickSaveImage && !mAppConfig.longClickCopyImageUrl && !context.getResources().getBoolean(R.bool.is_qrcode)) {
                return;
            }
            if (!context.getResources().getBoolean(R.bool.is_qrcode)) {
                bottomView.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (!mAppConfig.longClickSaveImage && !mAppConfig.longClickCopyImageUrl && !mAppConfig.longClickCopyUrl && !context.getResources().getBoolean(R.bool.is_browser) && !context.getResources().getBoolean(R.bool.is_qrcode)) {
                return;
            }
            bottomView.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            if (!context.getResources().getBoolean(R.bool.is_qrcode)) {
                bottomView.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        // Links show the shared row but hide type1, leaving only the link actions.
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            if (!mAppConfig.longClickCopyUrl && !context.getResources().getBoolean(R.bool.is_browser)) {
                return;
            }
            bottomView.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            bottomView.findViewById(R.id.type1).setVisibility(View.GONE);
        }
        // These checks hide each row whose feature is off, whatever the hit type.
        if (!mAppConfig.longClickCopyImageUrl) {
            bottomView.findViewById(R.id.copyImageUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.longClickCopyUrl) {
            bottomView.findViewById(R.id.copyUrl).setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.is_browser)) {
            bottomView.findViewById(R.id.openBrowser).setVisibility(View.GONE);
        }
        if (!mAppConfig.longClickSaveImage) {
            bottomView.findViewById(R.id.saveImage).setVisibility(View.GONE);
        }
        // One listener holds both URLs for every row; the row id decides which URL is used.
        BottomSheetItemClick sheetItemClick = new BottomSheetItemClick(url, imgUrl);
        bottomView.findViewById(R.id.cancel).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.copyImageUrl).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.copyUrl).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.openBrowser).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.saveImage).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.qrCode).setOnClickListener(sheetItemClick);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 初始化BottomSheetBehavior
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                // Expands the sheet fully when shown, so all rows are visible at once.
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // The sheet was just created, so this normally shows it.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    @Override
    public void getResult(String result) {
        codeResult(result);
    }

    @Override
    public void onWebShareInfo(final String title, final String content, final String imageUrl) {
        // Posted to the main handler because the bridge may call in from another thread. If any of
        // the three fields is empty it falls back to getShare's title-based share.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(imageUrl)) {
                    getShare();
                } else {
                    String targetUrl;
                    if (isLocalWebview()) {
                        targetUrl = localBrowser.getUrl();
                    } else {
                        targetUrl = x5Browser.getUrl();
                    }
                    ShareItem shareItem = new ShareItem(title, content, imageUrl, targetUrl, "");
                    OverrideUrlUtils.share(context, shareItem, 0);
                }
            }
        });
    }

    /**
     * 二维码识别结果处理
     */
    private void codeResult(String result) {

        if (result == null) {
            Toast.makeText(context, "二维码识别失败", Toast.LENGTH_SHORT).show();
        } else {
            if (result.startsWith("http")) {
                if (isLocalWebview()) {
                    localBrowser.loadUrl(result);
                } else {
                    x5Browser.loadUrl(result);
                }
            } else if (mAppConfig.isPay && (result.contains("alipay://") || result.contains("https://wx.tenpay.com/") || result.contains("weixin://"))) {
                //支付宝 微信: opened by the app that handles the link
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                }
            } else {
                qrDialog = new CustomDialog(getContext(), result, "取消", "确定", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qrDialog.hide();
                    }
                });
                qrDialog.show();
            }
        }
    }

    public View getRootView() {
        return mRootView;
    }


    /**
     * Passes the URL list and the start index to ViewPagerActivity inside a nested "bundle" extra.
     */
    private void showWebImage(ArrayList<String> images, int index) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_image", images);
        bundle.putInt("index", index);
        intent.putExtra("bundle", bundle);
        intent.setClass(context, ViewPagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onTouchMoveWithCancel(float deltaY, boolean cancel) {
        // Works only when neither bar was hidden by JavaScript and the gesture was not cancelled.
        // touchHide makes each hide or show happen once: -200 hides, a further -300 does nothing,
        // and +160 shows again.
        if (mMainActivity.jsTabCallGone == false && mMainActivity.jsNavCallGone == false && cancel == false) {
            if (deltaY < -150 && !mMainActivity.touchHide) {
                mMainActivity.touchHide = true;
                if (mAppConfig.isNav) {
                    int navigateHeight = Utils.dip2px(getContext(),45);
                    AnimatorUtils.viewHide(mMainActivity.mNavigateLayout, mRootView, navigateHeight);
                }
                if (mAppConfig.isBottomMenu) {
                    int tabHostHeight = mMainActivity.tabHostHeight;
                    AnimatorUtils.viewHide(mMainActivity.tabhostParent, mRootView, tabHostHeight);
                }
                // Asks for a new layout so the root view adjusts to the space left by the hidden
                // bars.
                mRootView.requestLayout();
            }
            if (deltaY > 150 && mMainActivity.touchHide) {
                mMainActivity.touchHide = false;
                if (mAppConfig.isNav) {
                    int navigateHeight = Utils.dip2px(getContext(),45);
                    AnimatorUtils.viewShow(mMainActivity.mNavigateLayout, navigateHeight);
                }
                if (mAppConfig.isBottomMenu) {
                    int tabHostHeight = mMainActivity.tabHostHeight;
                    AnimatorUtils.viewShow(mMainActivity.tabhostParent, tabHostHeight);
                }
            }
        }
    }

    @MainThread
    public void onEventMainThread(String event) {
        // Every tab's page stays registered; only the current tab's page acts.
        if (mMainActivity.getCurrentFragment() != this) {
            return;
        }
        if (event.equals("x5Ok")) {
            Toast.makeText(getContext(), "x5Ok", Toast.LENGTH_SHORT).show();
        }
        if (event.equals("clearCache")) {
            ViewGroup webview;
            if (isLocalWebview()) {
                webview = localBrowser;
            } else {
                webview = x5Browser;
            }
            OverrideUrlUtils.cleanCache(context, webview);
        }
        if (event.equals("qrzxing")) {
            // Runs the scan only when Utils.filter() returns false.
            if (!Utils.filter()) {
                OverrideUrlUtils.qrcoderWithCallback(context, mAppConfig.qrCallback);
            }
        }
        if (event.equals("share")) {
            if (!Utils.filter()) {
                getShare();
            }

        }
        if (event.equals("goForward")) {
            if (isLocalWebview()) {
                if (localBrowser.canGoForward()) {
                    localBrowser.goForward();
                }
            } else {
                if (x5Browser.canGoForward()) {
                    x5Browser.goForward();
                }
            }
        }
        if (event.equals("goBack")) {
            if (isLocalWebview()) {
                if (localBrowser.canGoBack()) {
                    localBrowser.goBack();
                }
            } else {
                if (x5Browser.canGoBack()) {
                    x5Browser.goBack();
                }
            }
        }
        if (event.equals("reload")) {
            if (isLocalWebview()) {
                localBrowser.reload();
            } else {
                x5Browser.reload();
            }
        }
        // Any event starting with http is a URL to open: the left menu closes and the page loads
        // it.
        if (event.startsWith("http")) {
            mMainActivity.closeLeftMenu();
            if (isLocalWebview()) {
                localBrowser.loadUrl(event);
            } else {
                x5Browser.loadUrl(event);
            }
        }
        //QQ分享回调
        if (event.equals("shareLose")) {
            // Calls the share callback name saved in OverrideUrlUtils.qqShareCB with "0" for
            // failure and "1" for success; nothing happens when no callback was set.
            if (!TextUtils.isEmpty(OverrideUrlUtils.qqShareCB)) {
                String callbackFunction = JavaScriptUtils.callbackFunction(OverrideUrlUtils.qqShareCB, "0");
                JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), callbackFunction);
            }
        }
        if (event.equals("shareSuccess")) {
            if (!TextUtils.isEmpty(OverrideUrlUtils.qqShareCB)) {
                String callbackFunction = JavaScriptUtils.callbackFunction(OverrideUrlUtils.qqShareCB, "1");
                JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), callbackFunction);
            }
        }

        // When the splash or guide screen finishes before the first page, the loading dialog
        // appears for the rest of that first load if progressType is "1".
        if (event.equals("splashOk1")) {
            if (isFirstLoad) {
                if (loadingView != null) {
                    if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {
                        loadingView.show();
                    }
                }
            }

        }
        if (event.equals("guideOk1")) {
            if (isFirstLoad) {
                if (loadingView != null) {
                    if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {
                        loadingView.show();
                    }
                }
            }
        }
    }


    /**
     * 导航栏按钮响应
     */
    public void getFunction(String function) {
        // 0 分享 1 扫一扫 2 关于 3 清理缓存 4 其他浏览器 5 前进 6 后退 7 刷新 8 退出 9 打开左侧菜单
        switch (function) {
            case "0":
                //0 分享
                JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), "javascript:(!function(){" +
                        "var imageUrlClass = document.getElementsByClassName('BSLimg')[0];" +
                        "var titleClass = document.getElementsByClassName('BSLTitle')[0];" +
                        "var contentClass = document.getElementsByClassName('BSLContent')[0];" +
                        "if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined)" +
                        "{   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);" +
                        "   }else" +
                        "{javascript:window.webToNavite.onWebShareInfo('','','')" +
                        "}" +
                        "}())");
                break;
            case "9":
                //打开左侧菜单
                mMainActivity.openLeftMenu();
                break;
            case "1":
                //扫一扫
                OverrideUrlUtils.qrcoderWithCallback(getContext(), mAppConfig.qrCallback);
                break;
            case "2":
                //关于
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case "3":
                //清除缓存
                ViewGroup webview;
                if (isLocalWebview()) {
                    webview = localBrowser;
                } else {
                    webview = x5Browser;
                }
                OverrideUrlUtils.cleanCache(context, webview);
                break;
            case "4":
                //其他浏览器
                String url;
                // Passes the current page URL to onAwakeOtherBrowser.
                if (isLocalWebview()) {
                    url = localBrowser.getUrl();
                } else {
                    url = x5Browser.getUrl();
                }
                onAwakeOtherBrowser(url);
                break;
            case "5":
                //前进
                if (isLocalWebview()) {
                    if (localBrowser.canGoForward()) {
                        localBrowser.goForward();

                    }
                } else {
                    if (x5Browser.canGoForward()) {
                        x5Browser.goForward();

                    }
                }
                break;
            case "6":
                //后退
                if (isLocalWebview()) {
                    if (localBrowser.canGoBack()) {
                        localBrowser.goBack();

                    }
                } else {
                    if (x5Browser.canGoBack()) {
                        x5Browser.goBack();

                    }

                }
                break;
            case "7":
                //刷新
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case "8":
                //退出
                mMainActivity.quit();
                break;
            default:
                break;

        }
    }

    /**
     * Shares the page title and URL with the app logo. The config description is the text, or the
     * title when the description is empty.
     */
    private void getShare() {
        String browserTitle;
        String content;
        String targetUrl;
        if (isLocalWebview()) {
            browserTitle = localBrowser.getTitle();
            content = mAppConfig.description;
            targetUrl = localBrowser.getUrl();
        } else {
            browserTitle = x5Browser.getTitle();
            content = mAppConfig.description;
            targetUrl = x5Browser.getUrl();
        }
        if (TextUtils.isEmpty(content)) {
            content = browserTitle;
        }
        ShareItem shareItem = new ShareItem(browserTitle, content, Utils.getLogoImage(context), targetUrl, "");
        OverrideUrlUtils.share(context, shareItem, 0);
    }

    public String getUrl() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.getUrl();
            }
        } else {
            if (x5Browser != null) {
                return x5Browser.getUrl();
            }
        }
        return null;
    }

    /**
     * Chooses by whether x5Browser exists, not by isLocalWebview.
     */
    public void postJS(String js) {
        if (x5Browser != null) {
            x5Browser.postJs(js);
        } else {
            localBrowser.postJs(js);
        }
    }

    //指纹识别
    private void initFingerprint(final String callback) {
        // Cancels the check already running before a new one begins.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        // Every result calls the page callback with "1" for success or "0" otherwise. Example:
        // callback "onFp" becomes javascript:onFp("1"). A thrown exception also reports "0".
        mFingerprintIdentify = new FingerprintIdentify(getActivity(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                // 抛出的异常统一在这里捕获
                Log.e("tag", "Exception：" + exception.getLocalizedMessage());
                String js = "javascript:" + callback + "(\"0\")";
                if (isLocalWebview()) {
                    localBrowserPost(js);
                } else {
                    x5BrowserPost(js);
                }
            }
        });

        // Reports "0" at once when fingerprint checks are not available.
        if (!mFingerprintIdentify.isFingerprintEnable()) {
            String js = "javascript:" + callback + "(\"0\")";
            if (isLocalWebview()) {
                localBrowserPost(js);
            } else {
                x5BrowserPost(js);
            }

        } else {
            Toast.makeText(context, "请按下指纹按钮识别", Toast.LENGTH_SHORT).show();
            // Allows up to 3 attempts. Each mismatch shows the attempts left, and onFailed reports
            // "0".
            mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                @Override
                public void onSucceed() {
                    String js = "javascript:" + callback + "(\"1\")";
                    if (isLocalWebview()) {
                        localBrowserPost(js);
                    } else {
                        x5BrowserPost(js);
                    }
                }

                @Override
                public void onNotMatch(int availableTimes) {
                    Toast.makeText(context, "还可以尝试" + availableTimes + "次", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed() {
                    String js = "javascript:" + callback + "(\"0\")";
                    if (isLocalWebview()) {
                        localBrowserPost(js);
                    } else {
                        x5BrowserPost(js);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Runs the tapped bottom sheet row with the link and image URLs captured when the sheet was
     * built.
     */
    class BottomSheetItemClick implements View.OnClickListener {

        String url;
        String imgUrl;

        public BottomSheetItemClick(String url, String imgUrl) {
            this.url = url;
            this.imgUrl = imgUrl;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:

                    break;
                case R.id.copyImageUrl:
                    // Each row checks its feature flag again. When it is off, a toast appears and
                    // the early return leaves the sheet open.
                    if (!mAppConfig.longClickCopyImageUrl) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Utils.clipboardManager(context, imgUrl);
                    break;
                case R.id.copyUrl:
                    if (!mAppConfig.longClickCopyUrl) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Utils.clipboardManager(context, url);
                    break;
                case R.id.openBrowser:
                    if (!context.getResources().getBoolean(R.bool.is_browser)) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    break;
                case R.id.qrCode:
                    // QR decoding needs storage permission. When PermissionUtils returns false,
                    // nothing else happens here.
                    if (PermissionUtils.permissionStorageHandle(getActivity(), 122, 1220)) {
                        new LongClickImage(getActivity(), imgUrl, WebFragment.this);
                    }
                    break;
                case R.id.saveImage:
                    if (!mAppConfig.longClickSaveImage) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (PermissionUtils.permissionStorageHandle(getActivity(), 121, 1210)) {
                        DownPicUtil.downPic(context, imgUrl, new DownPicUtil.DownFinishListener() {
                            @Override
                            public void getDownPath(String path) {
                                // A null path means the download failed. Otherwise the path goes
                                // to handler as obj, which adds the picture to the gallery.
                                if (path == null) {
                                    Utils.showToast(context, "图片下载失败");
                                    return;
                                }
                                Utils.showToast(context, "图片路径：" + path);
                                // 发送文件到图库更新
                                Message msg = Message.obtain();
                                msg.obj = path;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onDownPath(List<String> filesPath) {
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            // Reached after every row that does not return early, including cancel.
            bottomSheetDialog.dismiss();
        }
    }



    private TencentLocationListener locationListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // On error 0, builds JSON from a HashMap of the two coordinates as strings, so the key
            // order may vary. Example: javascript:cb('{"Latitude":"31.2","Longitude":"121.5"}').
            // It then stops updates. Other error codes are only logged and updates continue every
            // 5 seconds.
            if (error == 0) {
                Map<String, String> map = new HashMap<>();
                map.put("Latitude", "" + tencentLocation.getLatitude());
                map.put("Longitude", "" + tencentLocation.getLongitude());
                Gson gson = new Gson();
                String json = gson.toJson(map);
                String js = "javascript:" + callbackLocation + "('" + json + "')";
                JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), js);
                mLocationManager.removeUpdates(locationListener);
            } else {
                L.e("定位失败");
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {

        }
    };
}
