/*
 * Hosts the main screen as a configurable shell. It picks a layout from the nav bar and tab bar
 * alpha settings, builds a tab host in which each tab holds a WebFragment loaded with a bottom
 * item's URL, and adds an optional left drawer and a status bar strip. Most actions reach the page
 * through getCurrentFragment, which finds the fragment by the tab host's current tag, and then go
 * to either the local browser or the X5 browser as Utils.isLocalWebview decides. Activity results,
 * permission results, local pay and push broadcasts and Weibo responses all end by running
 * javascript: URLs in that browser or by posting EventBus strings. mTabHost, barHeight,
 * tabhostParent and upDateControl are set in initView and read by the callbacks below, so those
 * callbacks assume initView has already run.
 */
package com.telvolio.webapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.MenuLeftFragment;
import com.telvolio.webapp.fragment.OnTabReselectListener;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.AnimatorUtils;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.SelectorUtils;
import com.telvolio.webapp.utils.UpDateControl;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.telvolio.webapp.views.MainView;
import com.telvolio.webapp.views.MyDrawerLayout;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.momo.fw.FloatActionController;
import com.momo.fw.service.FloatMonkService;
import com.nineoldandroids.view.ViewHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MainView for the page-driven controls (nav bar, tab bar and status bar color), the
 * tab change listener, the Weibo share response handler and the video full-screen callback that
 * hides and restores the nav bar.
 */
public class MainActivity extends BaseActivity implements MainView, TabHost.OnTabChangeListener, IWeiboHandler.Response, LocalBrowserChromeClient.VideoFullScreenCallback {

    /**
     * Applies on KitKat and below: it tracks whether the status strip still holds its added status
     * bar height. Landscape sets it false and portrait sets it back to true, so the height is
     * added back only once per rotation cycle.
     */
    public boolean isBarHeightVisiable = true;

    /**
     * Local broadcast actions that payPushReceiver listens for. PAY carries a string "code" extra,
     * and PUSH carries a string "callback" and an int "code".
     */
    public static final String PAY_ACTION = "com.telvolio.webapp.activity.MainActivity.PAY";
    public static final String JPUSH_ACTION = "com.telvolio.webapp.activity.MainActivity.PUSH";

    /**
     * 微信支付在支付过程中点击button时回传过来的js回调函数
     */
    public static String jsCallbackMethod;
    /**
     * Created together with the activity so that initView registers, and onDestroy unregisters,
     * the same receiver instance.
     */
    private PayPushBroadcast payPushReceiver = new PayPushBroadcast();


    /**
     * Nav bar buttons. share is looked up only when a right-button function is configured, so it
     * stays null when that string resource is empty.
     */
    public ImageView share, mLeftMenu;
    /**
     * While this is true, controlBottomTabLayout ignores tab bar requests from the page.
     */
    public boolean touchHide;
    private MyDrawerLayout mDrawerLayout;
    private CustomDialog qrDialog;
    public TextView title;
    private UpDateControl upDateControl;
    /**
     * The configured nav button functions, read from string resources. The public dynamic* copies
     * start with the same values, and onClick hands those copies to the current fragment.
     */
    private String rightBtnFunction, leftBtnFunction;
    public MyFragmentTabHost mTabHost;
    /**
     * The number of bottom items, passed to ActionMenuPopuWindow when a tab opens its popup menu.
     */
    private int bottomSize;

    public FrameLayout tabhostParent;
    public View barHeight;
    private CustomDialog customDialog;
    /**
     * Reassigned in onActivityResult for forwarded results; onClick and the drawer listener use
     * locals of the same name instead.
     */
    private WebFragment currentFragment;

    public RelativeLayout mNavigateLayout;
    /**
     * Time in ms of the last back press that did not quit. It starts at 0, so the first press
     * always falls outside doubleClick's 2000 ms window.
     */
    private long firstClick;
    private ActionMenuPopuWindow popuWindow;
    public String dynamicRightNavigation, dynamicLeftNavigation;
    /**
     * Cleared when request code 2000 comes back through the unhandled branch of onActivityResult.
     */
    public String videoUrl;
    private boolean mIsExit;
    public boolean jsNavCallGone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("momo", "MainActivity : oncreate()执行完毕");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows the floating action window again only when its service is still running, so
        // returning to the screen restores it without starting the service.
        if (Utils.isMyServiceRunning(this, FloatMonkService.class)) {
            FloatActionController.getInstance().show();
        }
    }


    @Override
    public void initView() {

        // The receiver hears only in-process local broadcasts for the two actions; onDestroy
        // unregisters it with the same manager.
        IntentFilter payPushFilter = new IntentFilter();
        payPushFilter.addAction(PAY_ACTION);
        payPushFilter.addAction(JPUSH_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(payPushReceiver, payPushFilter);

        // 按导航栏、底部栏的透明设置选择布局
        if (Utils.isAlpha(mAppConfig.navBarAlpha) && !Utils.isAlpha(mAppConfig.tabBarAlpha)) {
            setContentView(R.layout.activity_main_nav_alpha);
        } else if (!Utils.isAlpha(mAppConfig.navBarAlpha) && Utils.isAlpha(mAppConfig.tabBarAlpha)) {
            setContentView(R.layout.activity_main_tab_alpha);
        } else if (Utils.isAlpha(mAppConfig.tabBarAlpha) && Utils.isAlpha(mAppConfig.navBarAlpha)) {
            setContentView(R.layout.activity_main_full);
        } else {
            setContentView(R.layout.activity_main);
        }

        // tabhostParent has to be found before initBottom, which hides it when there is no bottom
        // menu, and before controlBottomTabLayout animates it.
        tabhostParent = (FrameLayout) findViewById(R.id.tabhostParent);
        initNavigator();


        // From KitKat on, the status bar is made transparent and the barHeight view is shown
        // underneath to stand in for it; the view is colored with the nav color first and then
        // with stateColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarHelper.immersiveStatusBar(this, 0);  // 设置透明
            barHeight = findViewById(R.id.barHeight);
            barHeight.setVisibility(View.VISIBLE);
            barHeight.setBackgroundColor(mAppConfig.mNavColor);
            // On 4.4 exactly, the strip's layout height is set to the status bar height before
            // setHeightAndPadding runs.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {//4.4 android版本
                ViewGroup.LayoutParams lp = barHeight.getLayoutParams();
                lp.height = SystemBarHelper.getStatusBarHeight(this);
            }
            // When the nav bar is enabled, navBarAlpha is parsed as an int here without an isAlpha
            // check, so it must be a numeric string, or parseInt throws NumberFormatException.
            // Drawable alpha runs from 0 to 255.
            if (mAppConfig.isNav) {
                barHeight.getBackground().setAlpha(Integer.parseInt(mAppConfig.navBarAlpha));
            }
            SystemBarHelper.setHeightAndPadding(this, barHeight);// 调整高度和padding
            // Replaces the nav color set above, so stateColor is the color that shows in the
            // strip.
            barHeight.setBackgroundColor(mAppConfig.stateColor); // 状态栏着色

            // A stateTextColor of 1 switches the status bar icons and text to dark mode for light
            // backgrounds.
            if (mAppConfig.stateTextColor == 1) {
                SystemBarHelper.setStatusBarDarkMode(this);
            }

        } else {
            // Below KitKat the status bar cannot be made transparent, so the strip is hidden and
            // takes no space.
            barHeight = findViewById(R.id.barHeight);
            barHeight.setVisibility(View.GONE);
        }
        //版权问题
        initCopyright();

        initBottom();

        initLeftMenu();

        // upDateControl must exist before checkUpdate runs and before the storage permission
        // results 1200 and 120 call okDownload.
        upDateControl = new UpDateControl(mcontext);
        checkUpdate();
    }


    /**
     * When isNav is false, both the nav layout and its line are hidden. When controlHidenNavBar is
     * "0", only the layout is hidden and the buttons are still wired. mNavigateLayout and the
     * buttons are assigned only in the isNav branch.
     */
    private void initNavigator() {
        title = (TextView) findViewById(R.id.navTitle);
        if (!mAppConfig.isNav) {
            findViewById(R.id.navLayout).setVisibility(View.GONE);
            findViewById(R.id.navLine).setVisibility(View.GONE);
        } else {
            if (mAppConfig.controlHidenNavBar.equals("0")) {
                findViewById(R.id.navLayout).setVisibility(View.GONE);
            }
            mNavigateLayout = (RelativeLayout) findViewById(R.id.navLayout);
            mNavigateLayout.setBackgroundColor(mAppConfig.mNavColor);
            if (Utils.isAlpha(mAppConfig.navBarAlpha)) {
                mNavigateLayout.getBackground().setAlpha(Integer.parseInt(mAppConfig.navBarAlpha));
            }

            // An empty right function leaves the share button hidden and null. Otherwise the
            // RightBtn string is looked up as a mipmap name for its icon.
            dynamicRightNavigation = rightBtnFunction = getResources().getString(R.string.NavBarRightBtnFunction);
            if (!TextUtils.isEmpty(rightBtnFunction)) {
                share = (ImageView) findViewById(R.id.share);
                share.setOnClickListener(this);
                share.setVisibility(View.VISIBLE);
                share.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.RightBtn)));
            }
            dynamicLeftNavigation = leftBtnFunction = getResources().getString(R.string.NavBarLeftBtnFunction);

            // The left button always gets the click listener, but it is made visible only when a
            // left function is configured.
            mLeftMenu = (ImageView) findViewById(R.id.ivOpenLeft);
            mLeftMenu.setOnClickListener(this);
            if (!TextUtils.isEmpty(leftBtnFunction)) {
                mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.LeftBtn)));
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        tabHostHeight = mTabHost.getHeight();
    }

    private void initCopyright() {
        boolean is_copyright = getResources().getBoolean(R.bool.is_copyrightBtn);
        if (is_copyright) {
            TextView copyright = (TextView) findViewById(R.id.copyright);
            if (Utils.isAlpha(mAppConfig.tabBarAlpha)) {
                copyright.getBackground().setAlpha(Integer.parseInt(mAppConfig.tabBarAlpha));
            }
            copyright.setVisibility(View.VISIBLE);
            copyright.setText(getResources().getString(R.string.copyrightTitle));
            copyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 版权链接
                    Intent intent = new Intent();
                    // An ACTION_VIEW intent with the URL as data lets the system choose which app
                    // opens the link.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getResources().getString(R.string.copyrightUrl)));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 初始化左侧菜单
     */
    private void initLeftMenu() {
        // A transparent scrim keeps the content from dimming while the drawer moves. "2" is the
        // only is_swipe value that lets the user swipe the drawer open; any other value keeps it
        // locked closed.
        mDrawerLayout = (MyDrawerLayout) findViewById(R.id.id_drawerLayout);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);

        if (getResources().getString(R.string.is_swipe).equals("2")) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }


        // The menu fragment, the drawer background and the slide animation are added only when the
        // left menu is enabled. A leftMenuBgImage of 0 or below is treated as no background
        // resource.
        if (mAppConfig.isLeftMenu) {
            getSupportFragmentManager().beginTransaction().add(R.id.left_menu_content, new MenuLeftFragment()).commit();
            if (mAppConfig.leftMenuBgImage > 0) {
                mDrawerLayout.setBackgroundResource(mAppConfig.leftMenuBgImage);
            }

            if (getResources().getString(R.string.is_swipe).equals("2")) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            initEvents();
        }
    }


    /**
     * Animates the content and the menu while the drawer slides, according to leftMenuType: "0"
     * scales both and fades the menu in, "1" only slides the content and fades the menu, and "2"
     * adds nothing.
     */
    private void initEvents() {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of the drawer layout is the main content, and drawerView is the menu
                // being dragged.
                View mContent = mDrawerLayout.getChildAt(0);
                View mMenu = drawerView;
                // slideOffset runs from 0 when closed to 1 when open, so scale goes from 1 to 0
                // and rightScale from 1.0 to 0.8. At offset 0.5, scale is 0.5 and rightScale is
                // 0.9.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                if (mAppConfig.leftMenuType.equals("0")) {
                    // Only a drawer view tagged "LEFT" gets the scaling effect, and its tag must
                    // be set because equals is called on it.
                    if (drawerView.getTag().equals("LEFT")) {
                        WebFragment currentFragment = (WebFragment) getCurrentFragment();
                        // A software layer is set on the browser during the slide and reset to none
                        // when the drawer closes.
                        currentFragment.setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);
                        // leftScale grows from 0.7 when closed to 1.0 when open, and menu alpha
                        // goes from 0.6 to 1.0. At offset 0.5 the menu is at 0.85 scale and 0.8
                        // alpha, and the content moves right by half the menu's measured width.
                        float leftScale = 1 - 0.3f * scale;

                        ViewHelper.setScaleX(mMenu, leftScale);
                        ViewHelper.setScaleY(mMenu, leftScale);
                        ViewHelper.setScaleX(mContent, rightScale);
                        ViewHelper.setScaleY(mContent, rightScale);
                        ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                        ViewHelper.setTranslationX(mContent,
                                mMenu.getMeasuredWidth() * (1 - scale));
                        // Pivoting the content on its left edge and vertical middle keeps it
                        // attached to the menu's edge while it shrinks toward 0.8.
                        ViewHelper.setPivotX(mContent, 0);
                        ViewHelper.setPivotY(mContent,
                                mContent.getMeasuredHeight() / 2);
                        mContent.postInvalidate();
                    }
                }
                // Type "1" is checked separately from type "0", so it only translates and fades,
                // with no scaling and no change of layer type.
                if (mAppConfig.leftMenuType.equals("1")) {
                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                    ViewHelper.setTranslationX(mContent,
                            mMenu.getMeasuredWidth() * (1 - scale));
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent,
                            mContent.getMeasuredHeight() / 2);

                    mContent.invalidate();
                } else if (mAppConfig.leftMenuType.equals("2")) {

                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                ((WebFragment) getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_NONE);
            }
        });
    }

    /**
     * setup with realtabcontent as the fragment container must come before loadProperties adds
     * tabs, and the default tab is selected only after all tabs exist.
     */
    private void initBottom() {
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Turns off the dividers between tab indicators on API 11 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        loadProperties();

        // defIndex from the bottom config picks the starting tab; without a bottom config, the
        // first tab is selected.
        if (mAppConfig.layoutConfig.getBottomConfig() != null)
            mTabHost.setCurrentTab(mAppConfig.layoutConfig.getBottomConfig().getDefIndex());
        else
            mTabHost.setCurrentTab(0);


        // A missing divide view or a color lookup failure is printed and skipped, so the rest of
        // the bottom setup still runs.
        try {
            findViewById(R.id.divide)
                    .setBackgroundColor(
                            ContextCompat.getColor(MainActivity.this,R.color.TabBarLineColor)
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tabs are added even when the bottom menu is off, so each item still gets a WebFragment,
        // but the bar and its divider are hidden.
        if (!mAppConfig.isBottomMenu) {
            tabhostParent.setVisibility(View.GONE);
            findViewById(R.id.divide).setVisibility(View.GONE);
        }
    }

    /**
     * Adds one tab for each bottom config item. When the bottom menu is on, it also sizes the tab
     * host from viewHeight and styles each indicator by the item's style: 1 is text and icon, 2 is
     * icon only, 3 is text only. Each tab's fragment gets the isFirstLoad, titleText, url and
     * tab_index arguments.
     */
    private void loadProperties() {
        // isAllTextOrIcon is true when every item is style 3 or every item is style 2. For
        // example, with three items all of style 3, textOnlyCount reaches 3 and equals the list
        // size.
        boolean isAllTextOrIcon = false;
        if (mAppConfig.isBottomMenu) {
            int textOnlyCount = 0;
            int iconOnlyCount = 0;
            for (LayoutItem layoutItem : mAppConfig.layoutConfig.getBottomConfig().getItems()) {//判断是否全是icon或者文字
                if (layoutItem.getStyle() == 3) {
                    textOnlyCount++;
                }
                if (layoutItem.getStyle() == 2) {
                    iconOnlyCount++;
                }
            }
            if (textOnlyCount == mAppConfig.layoutConfig.getBottomConfig().getItems().size() || iconOnlyCount == mAppConfig.layoutConfig.getBottomConfig().getItems().size()) {
                isAllTextOrIcon = true;
            }
            bottomSize = mAppConfig.layoutConfig.getBottomConfig().getItems().size();
            // The default height is 45dp. A viewHeight that fails to parse keeps that default, and
            // a converted value of zero or less falls back to it.
            int tabHostHeightPx = Utils.dip2px(this, 45);
            try {

                String viewHeight = mAppConfig.layoutConfig.getBottomConfig().getViewHeight();
                tabHostHeightPx = Utils.realyPx(this, Integer.parseInt(viewHeight));
                if (tabHostHeightPx <= 0) {
                    tabHostHeightPx = Utils.dip2px(this, 45);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The height goes onto the tab host's layout params, and requestLayout then applies
            // it.
            ViewGroup.LayoutParams layoutParams = mTabHost.getLayoutParams();
            layoutParams.height = tabHostHeightPx;
            mTabHost.setLayoutParams(layoutParams);

            mTabHost.requestLayout();
        }


        // -1 is opaque white as an ARGB int and stays as the value for any color that fails to
        // parse. If the first parse throws, pressedColor is never parsed and also stays -1.
        int normalColor = -1;
        int pressedColor = -1;
        try {
            normalColor = Color.parseColor(mAppConfig.layoutConfig.getBottomConfig().getItemNormalColor());
            pressedColor = Color.parseColor(mAppConfig.layoutConfig.getBottomConfig().getItemPressColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int i = 0;
        // The text size is read once for all items. An empty value keeps the layout's size; any
        // other value is parsed as an int and applied in sp.
        String size = mAppConfig.layoutConfig.getBottomConfig().getItemTextSize();
        for (LayoutItem item : mAppConfig.layoutConfig.getBottomConfig().getItems()) {
            // Tags run "tab0", "tab1" and so on. getCurrentFragment finds fragments by this tag,
            // so each tab's tag must be unique.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + i);

            // Indicator views are inflated without a parent and are styled only when the bottom
            // menu is on.
            View viewContent = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
            if (mAppConfig.isBottomMenu) {
                viewContent.setBackgroundDrawable(SelectorUtils.generatorDrawableState(normalColor, pressedColor));

                if (Utils.isAlpha(mAppConfig.tabBarAlpha)) {
                    viewContent.getBackground().setAlpha(Integer.parseInt(mAppConfig.tabBarAlpha));
                }

                TextView tabTitle = (TextView) viewContent.findViewById(R.id.tab_title);
                ImageView tabIcon = (ImageView) viewContent.findViewById(R.id.ivTabIcon);

                if (!TextUtils.isEmpty(size)) {
                    tabTitle.setTextSize(Integer.parseInt(size));
                }

                // Styles 1 and 3 show a title colored by a normal/pressed ColorStateList. Inside
                // this branch, isAllTextOrIcon can only mean that every item is text-only, and in
                // that case the icon is hidden.
                if (item.getStyle() == 1 || item.getStyle() == 3) {
                    if (isAllTextOrIcon) {
                        tabIcon.setVisibility(View.GONE);
                    }


                    String textNormal = mAppConfig.layoutConfig.getBottomConfig().getTextNormalColor();
                    String textPress = mAppConfig.layoutConfig.getBottomConfig().getTextPressColor();

                    // These text colors are parsed without a guard, so both must be valid color
                    // strings such as "#RRGGBB".
                    ColorStateList colorStateList = SelectorUtils.createColorStateList(
                            Color.parseColor(textNormal),
                            Color.parseColor(textPress));
                    tabTitle.setTextColor(colorStateList);
                    tabTitle.setText(item.getName());
                }
                // Styles 1 and 2 get a state drawable built from the normal and pressed icon
                // names. Style 2 also hides the title and centers the icon inside its bounds.
                if (item.getStyle() == 1 || item.getStyle() == 2) {
                    StateListDrawable stateListDrawable = SelectorUtils.generatorDrawableState(this, item.getIconNormal(), item.getIconPress());
                    tabIcon.setImageDrawable(stateListDrawable);
                    if (item.getStyle() == 2) {//图标
                        tabTitle.setVisibility(View.GONE);
                    }
                    if (item.getStyle() == 2) {
                        tabIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }
            }


            tabSpec.setIndicator(viewContent);
            // The tab host shows the WebFragment added below; this empty view only fills the
            // TabSpec's content slot.
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String s) {
                    return new View(MainActivity.this);
                }
            });
            Bundle args = new Bundle();
            // With the bottom menu on, only the default tab is marked for first load; with the
            // menu off, every tab is. For example, with defIndex 1 and three tabs, tab 1 gets true
            // and tabs 0 and 2 get false.
            boolean isFirstLoad = true;
            if (i != mAppConfig.layoutConfig.getBottomConfig().getDefIndex() && mAppConfig.isBottomMenu) {
                isFirstLoad = false;
            }
            args.putBoolean("isFirstLoad", isFirstLoad);
            args.putString("titleText", item.getTitle());
            String url = "";
            // mainUrl is used when it is non-empty; otherwise the item's url is used.
            if (!TextUtils.isEmpty(item.getMainUrl())) {
                url = item.getMainUrl();
            } else {
                url = item.getUrl();
            }
            args.putString("url", url);
            args.putInt("tab_index", i);
            mTabHost.addTab(tabSpec, WebFragment.class, args);
            // The touch listener is placed on the indicator at the same index, so an item's action
            // runs on ACTION_DOWN, before the tab host reacts to the tap.
            mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(new TabTouchListener(i, item));
            i++;

        }
    }


    @Override
    public void onClick(View v) {
        // The nav buttons take no action themselves. Each passes its current dynamic function
        // string to the current tab's fragment, which interprets it.
        switch (v.getId()) {
            case R.id.share://右边
                WebFragment currentFragment = (WebFragment) getCurrentFragment();
                currentFragment.getFunction(dynamicRightNavigation);
                break;
            case R.id.ivOpenLeft:
                currentFragment = (WebFragment) getCurrentFragment();
                currentFragment.getFunction(dynamicLeftNavigation);
                break;
            default:
                break;
        }
    }

    /**
     * This is the video full-screen callback: the nav layout is hidden while a video fills the
     * screen and shown again when it leaves full screen. mNavigateLayout is set only when isNav is
     * true.
     */
    @Override
    public void onShowFull() {//隐藏头部
        mNavigateLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHideFull() {
        mNavigateLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Hands an empty string to the current fragment's onAwakeOtherBrowser; tab function "4" calls
     * this.
     */
    public void openBrowser() {
        ((WebFragment) getCurrentFragment()).onAwakeOtherBrowser("");
    }


    /**
     * Builds a new popup from the item's bottom menu entries each time and passes bottomSize along
     * with them.
     */
    private void popupMenu(View v, LayoutItem item) {
        popuWindow = new ActionMenuPopuWindow(this, item.getBottomMenu(), bottomSize);
        // The check never fails after a constructor call; the popup opens 5px above the tapped
        // tab.
        if (popuWindow != null) {
            popuWindow.showAsDropDown(v, 0, 5);
        }

    }


    /**
     * Looks up the fragment by the current tab's tag, so it returns null when that tab's fragment
     * has not been added yet. Callers cast the result to WebFragment, the class every tab is added
     * with.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }


    /**
     * Behavior depends on is_exit_dialog and exit_mode. With the dialog on and exit_mode "0", an
     * online page with history goes back in the X5 browser, and otherwise doubleClick runs; any
     * other exit_mode always goes to doubleClick. With the dialog off, back navigates history when
     * online and calls exitApp at the root or when offline.
     */
    @Override
    public void onBackPressed() {
        L.e("onbackpresed -----");

        boolean is_exit_dialog = getResources().getBoolean(R.bool.is_exit_dialog);
        if (is_exit_dialog) {
            String exitMode = getResources().getString(R.string.exit_mode);
            if (exitMode.equals("0")) {
                if (Utils.isNetworkAvailable(MainActivity.this) == 0) { //没网的话执行下面的逻辑
                    this.doubleClick();
                } else {//连着网的话
                    if (((WebFragment) getCurrentFragment()).canGoback()) {
                        if (!Utils.isLocalWebview(MainActivity.this))
                            ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                    } else {
                        this.doubleClick();
                    }
                }
            } else {
                this.doubleClick();
            }
        } else {
            if (Utils.isNetworkAvailable(MainActivity.this) != 0) {
                if (((WebFragment) getCurrentFragment()).canGoback()) {
                    if (!Utils.isLocalWebview(MainActivity.this))
                        ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                } else {
                    exitApp();
                }
            } else {
                exitApp();
            }

        }
    }


    /**
     * A first press, or one that comes more than 2000 ms after the last, restarts the timer and
     * then either goes back in history or, when exitType is "1", shows the press-again toast. A
     * second press within 2000 ms calls quit. For example, presses at t=0 and t=1500 quit, while
     * presses at t=0 and t=2500 only restart the window.
     */
    private void doubleClick() {

        if ((System.currentTimeMillis() - firstClick > 2000)) {// 如果两次按键时间间隔大于2000毫秒，则不退出
            firstClick = System.currentTimeMillis();// 更新firstTime
            if (((WebFragment) getCurrentFragment()).canGoback()) {
                if (Utils.isLocalWebview(this)) {
                    ((WebFragment) getCurrentFragment()).getLocalBrowser().goBack();
                } else {
                    ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                }
            } else {
                if ("1".equals(mAppConfig.exitType)) {
                    Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            quit();
        }
    }

    /**
     * An exitType of "0" asks for confirmation in a dialog that is built once and reused; any
     * other value exits at once.
     */
    public void quit() {
        if ("0".equals(mAppConfig.exitType)) {
            //退出对话框
            if (customDialog == null) {
                customDialog = new CustomDialog(mcontext, "确定退出吗？", "取消", "确定", null, new View.OnClickListener() { //系统返回键--退出提示层
                    @Override
                    public void onClick(View v) {
                        exitApp();
                    }
                });
            }

            customDialog.show();
        } else {//不选择,直接退出应用
            exitApp();
        }
    }

    /**
     * Clears the stored js_orientation, calls ScreenManager's finishAllActivity, then ends the
     * process with System.exit(0).
     */
    private void exitApp() {
        SPUtils.remove(this, "js_orientation");//全局清除手机方向
        ScreenManager.getScreenManager().finishAllActivity();
        System.exit(0);
    }

    @Override
    public void initMainDatas(InitDataMode response) {

    }

    @Override
    public void error(String msg, Object tag) {

    }


    /**
     * Content that starts with "http", which also covers "https", is loaded in the current
     * browser. Anything else is shown as text in a dialog whose button hides it.
     */
    private void codeResult(final String content) {
        if (content.startsWith("http")) {
            if (Utils.isLocalWebview(this))
                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(content);
            else
                ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(content);
        } else {
            qrDialog = new CustomDialog(this, content, "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qrDialog.hide();
                }
            });
            qrDialog.show();
        }
    }

    /**
     * Results pass through three stages. First, 10104 goes to the Tencent SDK with a share
     * listener. Next, onActivityResutlForPermission handles the permission codes. If that does not
     * handle the result, code 1000 with data delivers a scan, and every other result is forwarded
     * to the fragment, the Tencent SDK, the Weibo SSO handler and the 2000 video reset.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10104) {
            //分享返回, 分享成功时回调
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    try {
                        JSONObject json = new JSONObject(o.toString());
                        // A "ret" of 0 in the JSON response means success. Other values produce no
                        // toast or event, and a response that is not JSON is only printed.
                        if (json.getInt("ret") == 0) {
                            Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("shareSuccess");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareLose");
                }

                @Override
                public void onCancel() {
                    Toast.makeText(MainActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareLose");
                }
            });
        }

        // Runs for every result, including 10104, before the default routing below.
        boolean handled = onActivityResutlForPermission(requestCode);


        if (!handled) {
            // A scan result carries the JS callback name and the scanned text. Both are read into
            // final locals before posting so the runnable can capture them.
            if (requestCode == 1000 && data != null) {
                final String jsCallback = data.getStringExtra("callback");
                final String content = data.getStringExtra("data");
                // The same routing runs for the local and X5 browsers. The work is posted to the
                // browser view, so it runs on that view's message queue.
                if (Utils.isLocalWebview(this)) {

                    ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            // When QRCODE_TYPE is 1, codeResult handles the raw result. For any
                            // other value, the result goes to the page as controlQRCodeResult
                            // decides, and QRCODE_TYPE is then reset to 1 so later scans return to
                            // the default path.
                            if (Constants.QRCODE_TYPE == 1) {
                                codeResult(content);
                            } else {
                                // When controlQRCodeResult is "0", the text goes to the page
                                // callback; for example, callback cb with content a"b runs
                                // javascript:cb("a\"b"). Any other value falls back to codeResult.
                                if (Constants.controlQRCodeResult.equals("0")) {
                                    // 扫描内容作为转义后的字符串字面量传给JS
                                    String js = "javascript:" + jsCallback + "(" + JSONObject.quote(content) + ")";

                                    ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(js);
                                } else {
                                    codeResult(content);
                                }
                                Constants.QRCODE_TYPE = 1;
                            }

                        }
                    });
                } else {
                    ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                        @Override
                        public void run() {
                            // Follows the same logic as the local-browser branch above, but for
                            // the X5 browser.
                            if (Constants.QRCODE_TYPE == 1) {
                                codeResult(content);
                            } else {
                                if (Constants.controlQRCodeResult.equals("0")) { //默认0是js提示文本 1是扫描结果自动跟上 url就直接跳转
                                    // 扫描内容作为转义后的字符串字面量传给JS
                                    String js = "javascript:" + jsCallback + "(" + JSONObject.quote(content) + ")";
                                    ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(js);
                                } else {
                                    codeResult(content);
                                }
                                Constants.QRCODE_TYPE = 1;
                            }


                        }
                    });
                }
            } else {
                // A scan that returns nothing ends a page's one-shot scan too.
                if (requestCode == 1000) Constants.QRCODE_TYPE = 1;
                // Other results are forwarded to the current fragment only when one exists.
                currentFragment = (WebFragment) getCurrentFragment();
                if (currentFragment != null)
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                // Every unhandled result also goes to the Tencent SDK, here with an empty
                // listener.
                Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                    }

                    @Override
                    public void onError(UiError uiError) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });

                // mSsoHandler is a static field, so the Weibo SSO callback runs only when
                // LoginManage currently holds a handler.
                if (LoginManage.mSsoHandler != null) {
                    LoginManage.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }

                // Code 2000 clears videoUrl whatever the result code is.
                if (requestCode == 2000) {
                    videoUrl = null;
                }
            }
        }
    }

    /**
     * Each of the codes 1100 to 1400 rechecks its permission. If the permission is now granted,
     * the code runs the action that was waiting for it and returns true. A code whose permission
     * is still denied, or any other code, returns false so that the normal routing continues.
     */
    public boolean onActivityResutlForPermission(int requestCode) {
        boolean handled = false;
        switch (requestCode) {
            case 1100:// 动态权限适配--相机扫描权限
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (Utils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                // Starts the QR scanner on the browser's queue with the configured
                                // qrCallback name.
                                OverrideUrlUtils.qrcoderWithCallback(MainActivity.this, mAppConfig.qrCallback);
                            }
                        });

                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.qrcoderWithCallback(MainActivity.this, mAppConfig.qrCallback);
                            }
                        });

                    }
                    handled = true;
                }
                break;
            case 1200:// 动态权限适配--存储权限--检测更新
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // With storage granted, the update download that was waiting can start.
                    upDateControl.okDownload();
                    handled = true;
                }
                break;
            case 1300:// 动态权限适配--定位权限
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    ((WebFragment) getCurrentFragment()).getLocationResult(mAppConfig.getCallbackLocation());
                    handled = true;
                }
                break;
            case 1400:// 动态权限适配--手机状态
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Sends the phone-state result to the page as javascript:cb('<IMEI>'), using
                    // the callback name stored in mAppConfig.
                    final String phoneStateCallback = mAppConfig.getCallbackPhoneState();
                    if (Utils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                String callback = "javascript:" + phoneStateCallback + "('" + Utils.getIMEI(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(callback);
                            }
                        });

                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                String callback = "javascript:" + phoneStateCallback + "('" + Utils.getIMEI(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(callback);
                            }
                        });
                    }
                    handled = true;
                }
                break;
            default:
                break;

        }
        return handled;
    }


    @Override
    public void onPause() {
        super.onPause();
        L.e("momo", "MainActivity onPause()");
    }

    /**
     * Releases the update control, dismisses and drops the exit dialog, unregisters the pay and
     * push receiver, and stops the floating window service.
     */
    @Override
    protected void onDestroy() {
        L.e("momo", "MainActivity onDestory()");
        super.onDestroy();
        if (upDateControl != null)
            upDateControl.destory();
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payPushReceiver);
        //悬浮窗
        FloatActionController.getInstance().stopMonkServer(this);
    }

    public void onEvent() {

    }


    public void onEventMainThread(CheckUpdate checkUpdate) {

    }

    private void checkUpdate() {
        // The update check uses the first bottom item's URL, or the configured main URL when that
        // item has none, so it needs at least one item.
        String url = mAppConfig.layoutConfig.getBottomConfig().getItems().get(0).getUrl();
        upDateControl.checkUpDate(TextUtils.isEmpty(url) ? getResources().getString(R.string.mainUrl) : url);
    }


    /**
     * The pixel height used to show or hide the tab bar. It is set in onWindowFocusChanged and
     * defaults to 58dp in controlBottomTabLayout while it is still 0.
     */
    public int tabHostHeight;

    /**
     * Posting to the drawer runs the open on its message queue instead of inline. Nothing happens
     * when the left menu is disabled.
     */
    public void openLeftMenu() {
        if (mAppConfig.isLeftMenu) {
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });

        }
    }

    /**
     * Closes the drawers only when the left menu is enabled and the start drawer is currently
     * open.
     */
    public void closeLeftMenu() {
        if (mAppConfig.isLeftMenu && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.closeDrawers();
                }
            });
        }
    }

    /**
     * The last hidden flag the page asked for through controlBottomTabLayout; it is recorded only
     * while touchHide is false.
     */
    public boolean jsTabCallGone;

    /**
     * A tabAnimate of "0" hides the bar with animation if it has height. Any other non-empty value
     * shows the bar directly when hidden is false, or animates it back in if it has collapsed to
     * zero height. An empty value toggles: a GONE bar is shown, directly or with animation, and a
     * visible bar is hidden.
     */
    @Override
    public void controlBottomTabLayout(final boolean isTabbarHidden, final String tabAnimate) {
        if (tabHostHeight == 0) {
            tabHostHeight = Utils.dip2px(this, 58);
        }
        if (!touchHide) {
            jsTabCallGone = isTabbarHidden;
            tabhostParent.post(new Runnable() {
                @Override
                public void run() {

                    if (!TextUtils.isEmpty(tabAnimate)) {
                        if (tabAnimate.equals("0")) {//0- 默认 1- 无动画
                            if (tabhostParent.getHeight() > 0) {
                                AnimatorUtils
                                        .viewHide(tabhostParent,
                                                ((WebFragment) getCurrentFragment()).getRootView(),
                                                tabHostHeight);
                            }
                        } else {//无动画
                            if (!isTabbarHidden) {
                                tabhostParent.getLayoutParams().height = tabHostHeight;
                                tabhostParent.requestLayout();
                                tabhostParent.setVisibility(View.VISIBLE);
                            } else {
                                if (tabhostParent.getHeight() <= 0) {
                                    AnimatorUtils.viewShow(tabhostParent, tabHostHeight);
                                }
                            }
                        }
                    } else {//默认
                        if (tabhostParent.getVisibility() == View.GONE) {
                            if (!isTabbarHidden) {
                                tabhostParent.getLayoutParams().height = tabHostHeight;
                                tabhostParent.requestLayout();
                                tabhostParent.setVisibility(View.VISIBLE);
                            } else {

                                AnimatorUtils.viewShow(tabhostParent, tabHostHeight);
                            }
                        } else {
                            AnimatorUtils.viewHide(tabhostParent,
                                    ((WebFragment) getCurrentFragment()).getRootView(),
                                    tabHostHeight);
                        }
                    }

                }
            });
        }
    }


    @Override
    public void controlNavRightMenu(String imageCallback, String url) {

    }

    @Override
    public void onSetStateBarColor(String stateBarColor) {
        barHeight.setBackgroundColor(Color.parseColor(stateBarColor));
    }

    @Override
    public void onTabBarColor(String tabBarStyle) {
    }

    @Override
    public void onHideState(String hideStatusBar) {
        //暂时未用到
    }

    @Override
    public void onTabChanged(String tabId) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
            ((OnTabReselectListener) currentFragment).onTabReselect();

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open exit dialog is resized to fit the new screen shape.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.resetSize();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前为横屏
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(uiOptions);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                barHeight.setVisibility(View.GONE);
            }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                isBarHeightVisiable = false;
                ViewGroup.LayoutParams lp = barHeight.getLayoutParams();
                lp.height = SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(lp);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 当前为竖屏
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                barHeight.setVisibility(View.VISIBLE);
            }

            // The flag makes sure the height is added only after a landscape change has cleared
            // it, so repeated portrait changes do not keep growing the strip.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !isBarHeightVisiable) {
                isBarHeightVisiable = true;
                ViewGroup.LayoutParams lp = barHeight.getLayoutParams();
                lp.height += SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(lp);
            }

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // mIWeiboShareAPI is static in ShareManage; while it is null, the new intent is not passed
        // to it.
        if (ShareManage.mIWeiboShareAPI != null) {
            //当Activity被重新启动时接收来自微博客户端的请求
            ShareManage.mIWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }


    //微博接口回调--
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0: // 成功
                Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post("shareSuccess");
                break;
            case 1: // 取消
                Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post("shareLose");
                break;
            case 2: // 失败
                Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post("shareLose");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A dismissed permission dialog gives no results; the page's own prompt (131) is
        // answered with the permission's real state either way.
        if (grantResults.length == 0 && requestCode != 131) return;
        switch (requestCode) {
            case 110:// 动态权限适配--相机扫描权限
                // Only grantResults[0] is checked for each code.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 权限已被授予
                    if (Utils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.qrcoderWithCallback(MainActivity.this, mAppConfig.qrCallback);
                            }
                        });

                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.qrcoderWithCallback(MainActivity.this, mAppConfig.qrCallback);
                            }
                        });
                    }
                }
                break;
            case 120:// 动态权限适配--存储权限,检测更新
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 权限已被授予
                    upDateControl.okDownload();
                }
                break;
            case 130:// 动态权限适配--定位权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 权限已被授予

                    ((WebFragment) getCurrentFragment()).getLocationResult(mAppConfig.getCallbackLocation());

                }
                break;
            // 131 is the web page's own geolocation prompt: the pending WebChromeClient geo
            // callback is answered, granted or not, instead of calling the location bridge.
            case 131://--定位权限--网页
                if (Utils.isLocalWebview(this)) {
                    ((WebFragment) getCurrentFragment()).getLocalBrowser().getLocalBrowserChromeClient().setGeoPermissionsCallback();
                } else {
                    ((WebFragment) getCurrentFragment()).getX5Browser().getX5BrowserChromeClient().setGeoPermissionsCallback();
                }
                break;
            case 140:// 动态权限适配--手机状态
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 权限已被授予
                    final String phoneStateCallback = mAppConfig.getCallbackPhoneState();
                    if (Utils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                String callback = "javascript:" + phoneStateCallback + "('" + Utils.getIMEI(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(callback);
                            }
                        });

                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                String callback = "javascript:" + phoneStateCallback + "('" + Utils.getIMEI(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(callback);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }


    }

    /**
     * 支付回调
     *
     * @param msg 传给JS回调的结果
     */
    private void onPayCallback(final String msg) {
        // Nothing is sent unless a page has stored a callback name in jsCallbackMethod. The name
        // is cleared after the call, so a given callback receives only one result. For example,
        // callback payDone with msg 0 runs javascript:payDone('0').
        if (!TextUtils.isEmpty(jsCallbackMethod)) {
            if (Utils.isLocalWebview(this)) {
                ( (WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + jsCallbackMethod + "('" + msg + "')";
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().postJs(url);
                        jsCallbackMethod = null;
                    }
                });
            } else {
                ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + jsCallbackMethod + "('" + msg + "')";
                        ((WebFragment) getCurrentFragment()).getX5Browser().postJs(url);
                        jsCallbackMethod = null;
                    }
                });
            }
        }
    }

    /**
     * Routes the two local actions to the page. PAY goes through onPayCallback with the string
     * code, and a missing extra becomes "null". PUSH runs javascript:callback('code') on the
     * current fragment.
     */
    class PayPushBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PAY_ACTION.equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                onPayCallback("" + code);

            } else if (JPUSH_ACTION.equals(intent.getAction())) {
                // The push callback goes to the current tab's browser; the int extra defaults to 0
                // when absent.
                final ViewGroup view = (((WebFragment) getCurrentFragment()).getBrowser());
                final String callback = intent.getStringExtra("callback");
                final int code = intent.getIntExtra("code", 0);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + callback + "('" + code + "')";
                        ((WebFragment) getCurrentFragment()).postJS(url);
                    }
                });
            }
        }
    }

    /**
     * Runs each tab item's action on finger down. Returning true consumes the touch so the tab
     * host does not select the tab; returning false lets the normal selection go ahead.
     */
    private class TabTouchListener implements View.OnTouchListener {
        private int index;
        private LayoutItem item;

        private TabTouchListener(int index, LayoutItem item) {
            this.index = index;
            this.item = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Items with a url are handled by the url's prefix. Items with no url but an
                // all-digit btnFunction run a built-in action.
                if (!TextUtils.isEmpty(item.getUrl())) {
                    // An http(s) item tapped again while its reselect-aware fragment is showing
                    // reloads that fragment, then returns false so the normal tab handling still
                    // runs afterwards.
                    if (item.getUrl().startsWith("http") || item.getUrl().startsWith("https")) {
                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment != null && currentFragment instanceof OnTabReselectListener && index == mTabHost.getCurrentTab()) {
                            ((OnTabReselectListener) currentFragment).onTabReselect();
                            return false;
                        }
                    } else if (item.getUrl().startsWith("tel:") || item.getUrl().startsWith("sms") || item.getUrl().startsWith("Mailto:") || item.getUrl().startsWith("BSL.")) {
                        ((WebFragment) getCurrentFragment()).postJS("javascript:" + item.getUrl());
                        return false;
                    }
                } else if (!TextUtils.isEmpty(item.getBtnFunction())) {
                    // Only all-digit function strings are dispatched. Functions "0" to "9" post
                    // EventBus strings or call local methods, "10" opens the bottom popup menu
                    // when the item has entries, and any other number returns false.
                    if (Pattern.matches("\\d+", item.getBtnFunction())) {
                        switch (item.getBtnFunction()) {
                            case "0":
                                EventBus.getDefault().post("share");
                                break;
                            case "1":
                                EventBus.getDefault().post("qrzxing");
                                break;
                            case "2":
                                Intent intentAbout = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(intentAbout);
                                break;
                            case "3":
                                EventBus.getDefault().post("clearCache");
                                break;
                            case "4":
                                openBrowser();
                                break;
                            case "5":
                                EventBus.getDefault().post("goForward");
                                break;
                            case "6":
                                EventBus.getDefault().post("goBack");
                                break;
                            case "7":
                                EventBus.getDefault().post("reload");
                                break;
                            case "8":
                                quit();
                                break;
                            case "9":
                                openLeftMenu();
                                break;
                            case "10":
                                if (item.getBottomMenu() != null && item.getBottomMenu().size() > 0) {
                                    popupMenu(v, item);
                                }
                                break;
                            default:
                                return false;
                        }
                        // A matched function consumes the touch, so its tab is not selected.
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
    }


}
