/*
 * Builds one process-wide settings object from Android resources the first time getInstance is
 * called, and keeps it for later reads through public fields, getters and setters. The constructor
 * parses the UI layout config first, then reads flags, colors and strings, then runs init helpers
 * in a fixed order. initBottomMenu and initLeftMenu prune invalid menu items from the shared
 * layoutConfig and can switch their menus off. Most optional resources are looked up by name
 * through ResourcesUtil, and a missing or blank value falls back to a default. getFilterIps loads
 * its list from a DAO on first use and caches it.
 */
package com.telvolio.webapp.app;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.db.model.IpModel;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.UiUtils;
import com.telvolio.webapp.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用配置类
 * <p/>
 * 说明：应用相关配置
 */
public class AppConfig {
    /**
     * volatile is needed by the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees the fully built object.
     */
    private static volatile AppConfig instance = null;

    /**
     * Field initializers run before this body, so navLRIcons, charset and cacheLimitSize already
     * hold their declared values here. layoutConfig must be parsed first because initBottomMenu
     * and initLeftMenu read and edit it. isLeftMenu must be set before initLeftMenu, which may
     * turn it off.
     */
    private AppConfig(Context context) {
        //获取UI配置信息
        layoutConfig = UiUtils.pullXML(context);

        //应用打开类型
        enterType = getResources(context).getString(R.string.enterType);

        //左菜单
        isLeftMenu = getResources(context).getBoolean(R.bool.is_left_menu);
        leftMenuType = getResources(context).getString(R.string.left_menu_type);
        // An empty left-menu type falls back to "0", so later code always gets a non-empty value.
        if (TextUtils.isEmpty(leftMenuType)) {
            leftMenuType = "0";
        }

        //加载动画
        isLoading = getResources(context).getBoolean(R.bool.is_loading);
        // loadGifName is only read when loading animation is on; otherwise it stays null.
        if (isLoading) {
            loadGifName = getResources(context).getString(R.string.load_animation);
        }

        //长按
        if (!getResources(context).getBoolean(R.bool.isLongClick)) {
            //保存图片
            longClickSaveImage = getResources(context).getBoolean(R.bool.longClickSaveImage);

            //复制图片链接
            longClickCopyImageUrl = getResources(context).getBoolean(R.bool.longClickCopyImageUrl);

            //复制链接
            longClickCopyUrl = getResources(context).getBoolean(R.bool.longClickCopyUrl);
        }
        // Both alphas are stored as 0–255 integer strings converted from a 0–1 fraction by
        // initColorAlpha.
        navBarAlpha = initColorAlpha(context, R.string.NavBarAlpha);
        tabBarAlpha = initColorAlpha(context, R.string.TabbarAlpha);

        //初始化底部标签栏
        initBottomMenu(context);

        //初始化左边菜单
        initLeftMenu(context);

        //初始化导航
        initNavigation(context);

        //初始化进度条类型
        initProgressType(context);

        //初始化浏览器类型
        initBrowserType(context);

        //app退出方式
        initAppExitType(context);

        //初始化导航条左右按钮
        initNavLRIcons();

        //初始化清理缓存
        initClearCache(context);


        // initPush reads the tag flag and push type only when push is enabled, so with push off
        // pushType stays null.
        initPush(context);
        //初始化滑动/分类时tab布局隐藏/显示上方的控件
        int slideHideNavWithTabLayoutId = ResourcesUtil.getBooleanId(context, "SlideHideNavWithTabLayout");
        // An id of 0 means the optional resource is absent, and the field keeps its default false.
        if (slideHideNavWithTabLayoutId > 0) {
            slideHideNavWithTabLayout = getResources(context).getBoolean(slideHideNavWithTabLayoutId);
        }

        //初始化屏幕亮度
        int isBrightnessId = ResourcesUtil.getBooleanId(context, "IsBrightness");
        if (isBrightnessId > 0) {
            isBrightness = getResources(context).getBoolean(isBrightnessId);
        }
        //是否下拉刷新
        isRefresh = getResources(context).getBoolean(R.bool.is_Refresh);

        isPay=getResources(context).getBoolean(R.bool.is_pay);

    }

    /**
     * Sets cacheClearTiming to -1 whenever clearing is off, the timing resource is absent, or its
     * value is blank; otherwise it holds the parsed number.
     */
    private void initClearCache(Context context) {

        int isClearCacheId = ResourcesUtil.getBooleanId(context, "is_clear_cache");
        if (isClearCacheId > 0) {
            isCacheClear = getResources(context).getBoolean(isClearCacheId);
        }
        // isCacheClear is still false here unless the optional resource exists and is true.
        if (isCacheClear) {
            int cacheClearTimingId = ResourcesUtil.getStringId(context, "cache_clear_timing");
            if (cacheClearTimingId > 0) {
                String timing = getResources(context).getString(cacheClearTimingId);
                if (TextUtils.isEmpty(timing)) {
                    cacheClearTiming = -1;
                } else {
                    cacheClearTiming = Long.parseLong(timing);
                }
            } else {
                cacheClearTiming = -1;
            }
        } else {
            cacheClearTiming = -1;
        }

        // cacheLimitSize keeps its default 100 when auto-clear is off, the resource is absent or
        // empty, or the text is not an integer.
        int isAutoClearCacheId = ResourcesUtil.getBooleanId(context, "IsAutoClearCache");
        if (isAutoClearCacheId > 0) {
            isAutoClearCache = getResources(context).getBoolean(isAutoClearCacheId);
        }
        if (isAutoClearCache) {
            int cacheLimitSizeId = ResourcesUtil.getStringId(context, "CacheLimitSize");
            if (cacheLimitSizeId > 0) {
                String cacheSizeString = getResources(context).getString(cacheLimitSizeId);
                if (!TextUtils.isEmpty(cacheSizeString)) {
                    try {
                        cacheLimitSize = Integer.parseInt(cacheSizeString);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void initPush(Context context) {
        isPush = getResources(context).getBoolean(R.bool.is_push_message);
        if (isPush) {
            isPushTag = getResources(context).getBoolean(R.bool.is_tag_push);
            pushType = getResources(context).getString(R.string.push_type);
        }
    }

    /**
     * 初始化颜色透明度
     *
     * @param context Context
     * @param id      资源id
     */
    private String initColorAlpha(Context context, int id) {
        // Example: "0.5" gives 255 * 0.5 = 127.5, cast to 127, returned as "127". "1.5", "-1",
        // "abc" and "" all give "255", the same as "1".
        String colorAlpha = getResources(context).getString(id);
        if (TextUtils.isEmpty(colorAlpha)) {
            colorAlpha = "255";
        } else {
            try {
                float colorAlphaF = Float.parseFloat(colorAlpha);
                if (colorAlphaF < 0 || colorAlphaF > 1) {
                    colorAlpha = "255";
                } else {
                    colorAlpha = "" + (int) (255 * colorAlphaF);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                colorAlpha = "255";
            }
        }
        return colorAlpha;
    }

    /**
     * 初始化菜单
     *
     * @param context Context
     */
    private void initBottomMenu(Context context) {
        //是否启用底部标签栏
        isBottomMenu = getResources(context).getBoolean(R.bool.is_bottom_menu);

        // Pruning must run after isBottomMenu is read, because the check returns at once when the
        // menu is off.
        checkBottomItem();

        // This branch runs when the menu is on and the config is null or has items left after
        // pruning. A null config falls through the inner test and leaves everything unchanged.
        if (isBottomMenu && (layoutConfig == null || !layoutConfig.getBottomConfig().getItems().isEmpty())) {
            //XML匹配
            if (isBottomMenu && (layoutConfig != null && !layoutConfig.getBottomConfig().getItems().isEmpty())) {
                //根据位置获取对应的链接地址
                int defIndex = layoutConfig.getBottomConfig().getDefIndex();

                LayoutItem item;
                // A default index past the end falls back to the first item: with 3 items and
                // defIndex 5, 5 <= 2 fails, so item 0 is used.
                if (defIndex <= layoutConfig.getBottomConfig().getItems().size() - 1) {
                    item = layoutConfig.getBottomConfig().getItems().get(defIndex);
                } else {
                    item = layoutConfig.getBottomConfig().getItems().get(0);
                }
                // Only the default tab gets the main URL from resources.
                item.setMainUrl(getResources(context).getString(R.string.mainUrl));
            }
        } else {
            //普通匹配
            List<LayoutItem> items = new ArrayList<>();
            // Fallback used when the menu is off or every item was pruned: a single untitled,
            // forced item that points at the main URL replaces the item list.
            LayoutItem item = new LayoutItem();
            item.setMainUrl(getResources(context).getString(R.string.mainUrl));
            item.setTitle("");
            items.add(item);
            item.setForce(true);
            layoutConfig.getBottomConfig().setItems(items);
            // The menu is turned off even if the resource enabled it, since all its items were
            // invalid.
            isBottomMenu = false;
        }
        //底部支持手势隐藏
        controlHidenTabBar = getResources(context).getString(R.string.controlHidenTabBar);

        //底部分割线
        bottomDrivideColor = ContextCompat.getColor(context, R.color.TabBarLineColor);
    }

    /**
     * Runs even when the left menu is off; then the check returns early, and an empty item list
     * keeps the flag false.
     */
    private void initLeftMenu(Context context) {
        checkLeftMenuItem();
        if (layoutConfig.getLeftConfig().getItems().isEmpty()) {
            isLeftMenu = false;
        }
    }

    /**
     * 检查规范
     */
    private void checkBottomItem() {
        // && binds tighter than ||, so with the menu on a null config returns here before the
        // last test.
        if (!isBottomMenu || (isBottomMenu && layoutConfig == null || layoutConfig.getBottomConfig().getItems().isEmpty())) {
            return;
        }
        List<LayoutItem> layoutItemList = layoutConfig.getBottomConfig().getItems();
        for (int i = 0; i < layoutItemList.size(); i++) {
            LayoutItem item = layoutItemList.get(i);
            // An item is dropped when it has neither a URL nor a button function, or when it lacks
            // either the normal or the pressed icon. Example: an item with a URL but no pressed
            // icon is removed.
            if ((TextUtils.isEmpty(item.getUrl()) && TextUtils.isEmpty(item.getBtnFunction()))
                    || TextUtils.isEmpty(item.getIconNormal())
                    || TextUtils.isEmpty(item.getIconPress())) {
                layoutConfig.getBottomConfig().getItems().remove(i);
                //删除后下一项移到当前位置，需重新检查
                i--;
            }
        }
    }

    private void checkLeftMenuItem() {
        // Same precedence rule as the bottom check: a null config returns before the last test.
        if (!isLeftMenu || (isLeftMenu && layoutConfig == null || layoutConfig.getLeftConfig().getItems().isEmpty())) {
            return;
        }
        List<LayoutItem> layoutItemList = layoutConfig.getLeftConfig().getItems();
        for (int i = 0; i < layoutItemList.size(); i++) {
            LayoutItem item = layoutItemList.get(i);
            // A left item survives only if it has a URL or a function flag, and also a name.
            if (TextUtils.isEmpty(item.getUrl()) && TextUtils.isEmpty(item.getFunctionFlag())) {
                layoutConfig.getLeftConfig().getItems().remove(i);
                //删除后下一项移到当前位置，需重新检查
                i--;
            } else if (TextUtils.isEmpty(item.getName())) {
                layoutConfig.getLeftConfig().getItems().remove(i);
                i--;
            }
        }
    }

    /**
     * 初始化导航栏
     *
     * @param context Context
     */
    private void initNavigation(Context context) {
        //导航
        isNav = getResources(context).getBoolean(R.bool.is_nav);
        //导航是否显示标题
        isShowNavTitle = getResources(context).getBoolean(R.bool.isNavTitle);
        //导航的颜色
        if (isNav) {
            // With navigation off, mNavColor keeps its default 0.
            mNavColor = ContextCompat.getColor(context, R.color.nav_color);
        }

        //状态栏颜色
        stateColor = ContextCompat.getColor(context, R.color.StatusBarColor);
        //状态栏文字色
        stateTextColor = getResources(context).getInteger(R.integer.stateBarTextColor);
        //控制隐藏
        controlHidenNavBar = getResources(context).getString(R.string.controlHidenNavBar);

        //是否分享
        isShare = getResources(context).getBoolean(R.bool.is_share);

        //分享是否调取第三方软件进行分享
        isShareByPlatform = getResources(context).getBoolean(R.bool.isShareByPlatform);

        //是否启用二维码
        isQRCode = getResources(context).getBoolean(R.bool.is_qrcode);

        //左菜单背景图
        leftMenuBgImage = ResourcesUtil.getMipmapId(context, getResources(context).getString(R.string.LeftBGImage));
    }


    /**
     * 初始化进度条类型
     *
     * @param context Context
     */
    private void initProgressType(Context context) {
        int loadTypeId = ResourcesUtil.getStringId(context, "loadType");
        // An id of 0 means no loadType resource, and the progress type falls back to "1".
        if (loadTypeId != 0) {
            //加载类型
            progressType = getResources(context).getString(loadTypeId);
        } else {
            progressType = "1";
        }
    }

    /**
     * 初始化浏览器类型
     *
     * @param context Context
     */
    private void initBrowserType(Context context) {
        webViewType = ResourcesUtil.getStringById(context, ResourcesUtil.getStringId(context, "webType"));
        // TextUtils.isEmpty also treats null as empty, so a missing web type becomes "0".
        if (TextUtils.isEmpty(webViewType)) {
            webViewType = "0";
        }
    }

    /**
     * 初始化退出方式
     *
     * @param context Context
     */
    private void initAppExitType(Context context) {
        int exitTypeId = ResourcesUtil.getStringId(context, "exit_type");
        // A missing resource has id 0 and falls back to "0".
        if (exitTypeId <= 0) {
            exitType = "0";
        } else {
            exitType = getResources(context).getString(exitTypeId);
            // A resource that exists but is blank is treated the same as a missing one.
            if (TextUtils.isEmpty(exitType)) {
                exitType = "0";
            }
        }
    }

    private Resources getResources(Context context) {
        return context.getResources();
    }


    /**
     * The context is used only on the first call that builds the instance; later calls ignore the
     * argument and return the same object. Resources are read once, so later changes come only
     * from writes to the public fields.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context);
                }
            }
        }
        return instance;
    }

    public void setCallbackPhoneState(String callbackPhoneState) {
        this.callbackPhoneState = callbackPhoneState;
    }

    public String getCallbackLocation() {
        return callbackLocation;
    }

    public String getCallbackPhoneState() {
        return callbackPhoneState;
    }

    public String getDescription() {
        return description;
    }

    public String getCharset() {
        return charset;
    }

    public void setCallbackLocation(String callbackLocation) {
        this.callbackLocation = callbackLocation;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * No code in this class assigns listimg, so it is null unless a caller sets the public field.
     */
    public ArrayList<String> getListimg() {
        return listimg;
    }

    /**
     * 获取过滤的ip地址
     */
    public List<IpModel> getFilterIps() {
        // A loaded list is cached and returned on later calls. If loading throws, null is returned
        // and the field stays null, so the next call tries again. A null result from loadAll also
        // leads to a retry.
        if (this.filterIps != null) {
            return this.filterIps;
        } else {
            try {
                this.filterIps = MainApplication.ipDao.loadAll();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return this.filterIps;
        }
    }

    /**
     * Maps the string codes "0" to "9" to the drawable ids of the navigation bar's left and right
     * buttons. A repeated key would replace the earlier entry.
     */
    private void initNavLRIcons() {
        navLRIcons.put("0", R.drawable.js_share);
        navLRIcons.put("1", R.drawable.js_qr);
        navLRIcons.put("2", R.drawable.js_about);
        navLRIcons.put("3", R.drawable.js_clear);
        navLRIcons.put("4", R.drawable.js_link);
        navLRIcons.put("5", R.drawable.js_go);
        navLRIcons.put("6", R.drawable.js_back);
        navLRIcons.put("7", R.drawable.js_refresh);
        navLRIcons.put("8", R.drawable.js_close);
        navLRIcons.put("9", R.drawable.js_slide);
    }

    public static final String JPUSH_TYPE = "1";
    public static final String MI_PUSH_TYPE = "2";
    public static final String HM_PUSH_TYPE = "3";
    public static final String mAnds = "0";
    public static final String move = "1";
    public static final String over = "2";

    /**
     * 标题
     **/
    public boolean isShowNavTitle = true;

    /**
     * 是否启用导航
     **/
    public boolean isNav;

    /**
     * 是否启用左菜单
     **/
    public boolean isLeftMenu;

    /**
     * 左菜单背景图
     */
    public int leftMenuBgImage;

    /**
     * 左菜单类型
     */
    public String leftMenuType;

    /**
     * 启用底部标签栏
     **/
    public boolean isBottomMenu;

    /**
     * 底部标签栏控制隐藏
     **/
    public String controlHidenTabBar;

    /**
     * Resolved color int of the tab bar divider line, set in initBottomMenu from TabBarLineColor.
     */
    public int bottomDrivideColor;

    /**
     * 顶部标签栏颜色
     **/
    public int mNavColor;

    /**
     * 是否显示二维码
     */
    public boolean isQRCode;

    /**
     * 二维码回调地址
     */
    public String qrCallback;

    /**
     * 是否允许分享
     **/
    public boolean isShare;

    /**
     * 是否支持调取软件分享
     **/
    public boolean isShareByPlatform;

    /**
     * 推送是否启用标签
     **/
    public boolean isPushTag;

    /**
     * 是否启用推送
     **/
    public boolean isPush;

    /**
     * 推送类型
     **/
    public String pushType;

    /**
     * 状态栏颜色
     **/
    public int stateColor;

    /**
     * 状态栏文字颜色
     **/
    public int stateTextColor;

    /**
     * 导航条透明度 0-255
     **/
    public String navBarAlpha;

    /**
     * 底部标签栏透明度 0-255
     **/
    public String tabBarAlpha;

    /**
     * 导航条控制导航隐藏
     **/
    public String controlHidenNavBar;

    /**
     * 描述
     **/
    public String description = "";

    /**
     * 编码
     **/
    public String charset = "utf-8";

    /**
     * 图片列表
     **/
    public ArrayList<String> listimg;

    /**
     * 屏蔽视频播放
     **/
    public boolean interceptVideo;

    /**
     * 锚点定位当前地址
     **/
    public String callbackLocation;

    /**
     * 顶部导航条左右按钮资源
     **/
    public Map<String, Integer> navLRIcons = new HashMap<>();

    /**
     * 锚点定位当前客户状态
     **/
    public String callbackPhoneState;

    /**
     * 过滤的ip地址
     **/
    public List<IpModel> filterIps;

    /**
     * 是否开启缓存清理
     */
    public boolean isCacheClear;

    /**
     * 缓存清理自动
     */
    public boolean isAutoClearCache;

    /**
     * 缓存大小限制
     */
    public int cacheLimitSize = 100;

    /**
     * 缓存清理时间
     */
    public long cacheClearTiming;

    /**
     * 进度条类型
     */
    public String progressType;

    /**
     * 浏览器类型
     */
    public String webViewType;
    /**
     * app退出类型
     */
    public String exitType;

    /**
     * 滑动时隐藏/显示tab布局上方的控件
     */
    public boolean slideHideNavWithTabLayout = false;

    /**
     * 长按保存图片
     */
    public boolean longClickSaveImage;

    /**
     * 长按复制图片链接
     */
    public boolean longClickCopyImageUrl;

    /**
     * 长按复制链接
     */
    public boolean longClickCopyUrl;

    /**
     * 应用打开方式
     */
    public String enterType;

    /**
     * 是否启用屏幕亮度
     */
    public boolean isBrightness;

    /**
     * 是否开启SwipeRefreshLayout
     */
    public boolean isRefresh;
    /**
     * 是否开启支付
     */
    public boolean isPay;

    /**
     * 是否开启加载Gif动画
     */
    public boolean isLoading;

    /**
     * 加载动画名字
     */
    public String loadGifName;

    /**
     * UI配置
     */
    public LayoutConfig layoutConfig;
}
