/*
 * Gives each fragment the same lifecycle setup and an empty answer to every JavaScript bridge
 * call, so a subclass overrides only the page requests and clicks it handles. onCreate reads
 * mAppConfig, which onAttach sets, so that order must hold. loadingView stays null whenever
 * AppConfig.isLoading is false, so subclasses must check it before showing it.
 */
package com.telvolio.webapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.utils.Utils;

/**
 * Common base for the app's fragments. context and mAppConfig are set on attach (before any
 * subclass onCreateView); the loading dialog is created in onCreate when loading is enabled;
 * initTitle and initData run in onActivityCreated. Subclasses build their views in their own
 * onCreateView and call initView themselves. The JavaScript callbacks default to doing nothing.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, WebViewJavaScripteCallback {

    protected View mRootView;
    protected AppConfig mAppConfig;
    protected Context context;
    protected LoadDialog loadingView;
    protected NavMenuConfig mNavMenuConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Must be set before onCreate, which reads isLoading from it.
        mAppConfig = AppConfig.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made only once per fragment instance, and never when loading is off.
        if (mAppConfig.isLoading && loadingView == null) {
            loadingView = new LoadDialog(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is prepared before data loading starts.
        initTitle();
        initData();
    }

    protected boolean isLocalWebview() {
        // Delegates to Utils with the attached context, so it is valid only after onAttach.
        return Utils.isLocalWebview(context);
    }

    /**
     * 处理通用头部
     */
    protected void initTitle() {
    }

    protected abstract void initData();

    protected abstract void initView();

    /**
     * Two initView overloads are required: one without a view and one that receives the view to
     * bind.
     */
    protected abstract void initView(View v);

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreenOrientation(String orientation) {
    }

    @Override
    public void onAwakeOtherBrowser(String url) {
    }

    @Override
    public void controlNavigatorLayout(String flag) {
    }

    @Override
    public void controlBottomTabLayout(boolean jscallback, String flag) {
    }

    @Override
    public void controlLeftMenuLayout(String state) {
    }

    @Override
    public void getLocationResult(String callback) {
    }

    @Override
    public void controlNavLeftMenu(String operator, String imageUrl) {
    }

    @Override
    public void controlNavRightMenu(String operator, String imageUrl) {
    }

    @Override
    public void onFingerprint(String callback) {
    }

    @Override
    public void onHistoryBack() {
    }

    @Override
    public void onSetStateBarColor(String color) {
    }

    @Override
    public void onTabBarColor(String color) {
    }

    @Override
    public void onHideState(String state) {
    }

    @Override
    public void onJsRefreshEnable(String enable) {
    }

    @Override
    public void onImageClick(String imageUrl) {
    }
}
