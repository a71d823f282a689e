/*
 * Base for the app's activities. It loads AppConfig, registers the activity with ScreenManager and
 * applies a screen orientation. It then runs the initView, initTitle and initData hooks in that
 * order for subclasses to fill. Every WebViewJavaScripteCallback method is implemented with an
 * empty body, so subclasses override only the JavaScript callbacks they handle. onPause hides the
 * optional loading dialog, and onDestroy passes the activity to ScreenManager.finishActivity to
 * pair with the addActivity in onCreate.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.fragment.LoadDialog;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.SPUtils;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, WebViewJavaScripteCallback {


    /**
     * Set to this before the hooks run, so subclasses can use it inside initView, as AboutActivity
     * does.
     */
    protected Context mcontext;
    protected boolean isFirstLoad = true;
    /**
     * Created only when AppConfig.isLoading is true, and only after the hooks, so it is still null
     * inside initView, initTitle and initData.
     */
    protected LoadDialog loadingView = null;
    protected AppConfig mAppConfig;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate, so the config is ready for subclass hooks and for anything
        // that runs during the superclass setup.
        mAppConfig = AppConfig.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        ScreenManager.getScreenManager().addActivity(this);
        // A saved "js_orientation" overrides the resource default: "2" gives landscape and "1"
        // gives portrait. Any other non-empty value leaves the orientation unchanged. Only an
        // empty value lets is_portrait decide, and is_portrait false requests nothing.
        String spOrientation = (String) SPUtils.get(this, "js_orientation", "");
        boolean is_portrait = getResources().getBoolean(R.bool.is_portrait);
        if (!TextUtils.isEmpty(spOrientation)){
            if ("2".equals(spOrientation)) {
//                横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if ("1".equals(spOrientation)) {
//                竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }else if (is_portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mcontext = this;
        // The fixed order is view, then title, then data, so views inflated in initView already
        // exist when initTitle and initData run.
        initView();
        initTitle();
        initData();

        if (mAppConfig.isLoading) {
            loadingView = new LoadDialog(this);
        }
    }



    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and keeps every other flag: on ORs the
     * bit in, and off ANDs with its complement. setAttributes applies the changed parameters to
     * the window.
     */
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Last of the three hooks in onCreate; empty here.
     */
    public void initData() {
        //初始化数据
    }

    /**
     * First of the three hooks, called after the orientation is requested; subclasses inflate
     * their layout here.
     */
    public void initView() {

        //初始化view
    }

    /**
     * Receives clicks from any view a subclass registers with this activity as its listener;
     * subclasses switch on the view id.
     */
    @Override
    public void onClick(View view) {
        //通用点击事件
    }

    /**
     * 处理通用头部
     */
    public void initTitle() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ScreenManager.getScreenManager().finishActivity(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check is needed because the dialog exists only when isLoading is set;
        // dismissing here keeps it from staying up after the activity leaves the foreground.
        if (loadingView!=null&&loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }


    /**
     * 横竖屏切换
     *
     * @param orientation 屏幕方向
     */
    @Override
    public void onCreenOrientation(String orientation) {


    }

    /**
     * js唤醒其他浏览器
     *
     * @param url 唤醒浏览器的URL
     */
    @Override
    public void onAwakeOtherBrowser(String url) {

    }

    /**
     * 切换顶部导航栏、底部tab栏的tab
     */
    @Override
    public void controlNavigatorLayout(String flag) {

    }

    /**
     * 隐藏显示底部tab栏
     *
     * @param isJsCallback 是否由js调用
     * @param flag         隐藏、显示标记
     */
    @Override
    public void controlBottomTabLayout(boolean isJsCallback, String flag) {

    }

    /**
     * 控制侧滑栏是否可以打开,隐藏左侧菜单
     *
     * @param state true 隐藏  false 显示
     */
    @Override
    public void controlLeftMenuLayout(String state) {

    }

    /**
     * 获取定位信息的回调
     *
     * @param callback js回调
     */
    @Override
    public void getLocationResult(String callback) {

    }

    /**
     * 控制左边导航栏的文字图片的显示与隐藏
     *
     * @param operator 标记位 t:文本、p:图片、tAndp:图片文本、n：无
     * @param imageUrl 文本、图片的值
     */
    @Override
    public void controlNavLeftMenu(String operator, String imageUrl) {

    }

    /**
     * 控制右边导航栏的文字图片的显示与隐藏
     *
     * @param operator 标记位 t:文本、p:图片、tAndp:图片文本、n：无
     * @param imageUrl 文本、图片的值
     */
    @Override
    public void controlNavRightMenu(String operator, String imageUrl) {

    }

    /**
     * 调用指纹功能
     *
     * @param callback 回调方法的名字
     */
    @Override
    public void onFingerprint(String callback) {

    }

    /**
     * 返回
     */
    @Override
    public void onHistoryBack() {

    }

    /**
     * 设置状态栏颜色
     *
     * @param color 颜色的16进制
     */
    @Override
    public void onSetStateBarColor(String color) {

    }

    /**
     * 设置底部tab颜色
     *
     * @param color 颜色的16进制
     */
    @Override
    public void onTabBarColor(String color) {

    }

    /**
     * 隐藏显示状态栏
     *
     * @param state 隐藏、显示标记
     */
    @Override
    public void onHideState(String state) {

    }

    /**
     * 是否允许下拉刷新
     *
     * @param enable  true 允许 false 禁止
     */
    @Override
    public void onJsRefreshEnable(String enable) {

    }

    /**
     * 点击图片
     *
     * @param imageUrl 图片地址
     */
    @Override
    public void onImageClick(String imageUrl) {

    }

}
