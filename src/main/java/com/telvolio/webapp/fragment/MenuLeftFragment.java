/*
 * Builds the left slide menu from the left section of mAppConfig's layout config and turns taps on
 * its rows into app actions. The host must be a MainActivity, which onAttach stores. onCreateView
 * inflates the menu and may set a background image; onActivityCreated then calls initView, which
 * sets up the header and fills the list. A QuickAdapter draws each row from its LayoutItem's text
 * size, alignment, divider color, right icon and style. A tap is mapped by the item's function
 * flag either to a MainActivity call or to a plain String posted on the default EventBus.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.adapterhelper.BaseAdapterHelper;
import com.telvolio.webapp.adapterhelper.QuickAdapter;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.LeftConfig;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.views.CircleImageView;

import de.greenrobot.event.EventBus;

/**
 * 左侧栏
 */
public class MenuLeftFragment extends BaseFragment {
    private static final String TAG = "menuleftfragment";

    private View view;
    private ListView listView;
    private TextView leftAppName;
    protected QuickAdapter<LayoutItem> adapter;
    private LoginManage loginManage;
    private MainActivity mMainActivity;

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initData() {

    }

    /**
     * Runs from onActivityCreated once the view exists; the header is set up before the list is
     * filled.
     */
    @Override
    protected void initView() {
        initTopImage();
        loadProperties();
    }

    private void loadLeftAdInfo() {

    }

    /**
     * Reads two boolean resources. The first decides whether the header row is shown at all; the
     * second is read only when it is shown, and decides whether the header image is drawn as a
     * circle.
     */
    private void initTopImage() {
        boolean isTopImage = getResources().getBoolean(R.bool.is_left_menu_top_image);
        // 左侧栏头部布局
        LinearLayout layout_icon = (LinearLayout) view.findViewById(R.id.layout_icon);
        int statusBarHeight = SystemBarHelper.getStatusBarHeight(getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_icon.getLayoutParams();
        // Sets the header's top margin to the status bar height; requestLayout makes the changed
        // margin take effect.
        layoutParams.topMargin = statusBarHeight;
        layout_icon.requestLayout();
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.imageView2);
        if (!isTopImage) {
            layout_icon.setVisibility(View.GONE);
        } else {
            boolean isTopImageCircle = getResources().getBoolean(R.bool.is_left_menu_top_image_circle);
            if (isTopImageCircle) {
                circleImageView.setCircleImageView(true);
            } else {
                circleImageView.setCircleImageView(false);
            }
        }
    }


    @Override
    protected void initView(View v) {

    }

    /**
     * This and the following overrides have empty bodies, so these calls do nothing when they
     * reach the left menu.
     */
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


    /**
     * Fills the menu list from the left config. The normal text color falls back to white when the
     * config leaves it empty. It is parsed with Color.parseColor, which throws on a malformed
     * value; unlike the divider color, that exception is not caught.
     */
    private void loadProperties() {
        final LeftConfig leftConfig = mAppConfig.layoutConfig.getLeftConfig();
        final String textNormalColor;
        if (TextUtils.isEmpty(leftConfig.getTextNormalColor())) {
            textNormalColor = "#ffffff";
        } else {
            textNormalColor = leftConfig.getTextNormalColor();
        }
        getResources().getDrawable(R.mipmap.right_indicator).mutate();
        listView = (ListView) getView().findViewById(R.id.listView);
        leftAppName = (TextView) getView().findViewById(R.id.leftAppName);
        leftAppName.setTextColor(Color.parseColor(textNormalColor));
        // The adapter is built only on the first call and reused after that; its convert callback
        // keeps the textNormalColor of the call that built it.
        if (adapter == null) {
            adapter = new QuickAdapter<LayoutItem>(getActivity(), R.layout.left_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, LayoutItem menuItem) {
                    helper.setText(com.momo.fw.R.id.text, menuItem.getName());
                    TextView textView = helper.getView(com.momo.fw.R.id.text);
                    View dividerView = helper.getView(R.id.ivDivider);
                    ImageView moreIndicator = helper.getView(R.id.ivMoreIndicator);
                    String rightIcon = menuItem.getRightIcon();
                    if (TextUtils.isEmpty(rightIcon)) {
                        moreIndicator.setVisibility(View.INVISIBLE);
                    } else {
                        moreIndicator.setVisibility(View.VISIBLE);
                        // A lookup result above -1 is taken as a mipmap id; otherwise the
                        // indicator is shown with its current image.
                        if (ResourcesUtil.getMipmapId(getContext(), rightIcon) > -1)
                            moreIndicator.setImageResource(ResourcesUtil.getMipmapId(getContext(), rightIcon));
                    }
                    String divider = menuItem.getDivider();
                    if (TextUtils.isEmpty(divider)) {
                        dividerView.setVisibility(View.GONE);
                    } else {
                        dividerView.setVisibility(View.VISIBLE);
                        int color = Color.TRANSPARENT;
                        try {
                            // A divider color that fails to parse stays fully transparent, so the
                            // divider takes up space but cannot be seen.
                            color = Color.parseColor(divider);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dividerView.setBackgroundColor(color);
                    }
                    //字体大小
                    String textSize = menuItem.getTextSize();
                    // The size is parsed as a float and passed to setTextSize, which treats it as
                    // scaled pixels, so "16" gives 16sp. A non-numeric value throws
                    // NumberFormatException out of convert.
                    if (!TextUtils.isEmpty(textSize)) {
                        textView.setTextSize(Float.parseFloat(textSize));
                    }
                    //字体对齐方式
                    String textLocation = menuItem.getTextLocation();
                    if (!TextUtils.isEmpty(textLocation)) {
                        switch (textLocation) {
                            // Any value other than the three listed leaves the gravity unchanged.
                            case "left":
                                textView.setGravity(Gravity.LEFT);

                                break;
                            case "center":
                                textView.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                textView.setGravity(Gravity.RIGHT);
                                break;
                        }
                    } else {
                        textView.setGravity(Gravity.LEFT);
                    }

                    if (TextUtils.isEmpty(textNormalColor)) {
                        textView.setTextColor(Color.WHITE);
                    } else {
                        textView.setTextColor(Color.parseColor(textNormalColor));
                    }
                    // Style 1 shows the item's normal icon when a mipmap of that name exists;
                    // style 3 hides the icon view, the others show it.
                    if (menuItem.getStyle() == 1) {
                        if (ResourcesUtil.getMipmapId(context, menuItem.getIconNormal()) > -1) {
                            Drawable drawable = ContextCompat.getDrawable(context, ResourcesUtil.getMipmapId(context, menuItem.getIconNormal()));
                            ImageView imageView = helper.getView(R.id.ivLeftMenuIcon);
                            imageView.setImageDrawable(drawable);
                        }
                    }
                    if (menuItem.getStyle() == 3) {
                        helper.getView(R.id.ivLeftMenuIcon).setVisibility(View.GONE);
                    } else {
                        helper.getView(R.id.ivLeftMenuIcon).setVisibility(View.VISIBLE);
                    }
                }
            };
        }
        adapter.addAll(leftConfig.getItems());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LayoutItem item = adapter.getItem(position);
                // 10 matches no case, so a function flag that is missing or not an integer falls
                // to the default branch. For example, a flag of "abc" leaves flag at 10 and posts
                // the item's URL if it has one.
                int flag = 10;
                try {
                    flag = Integer.parseInt(item.getFunctionFlag());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Only back, forward and reload (6, 5, 7) call closeLeftMenu in this method.
                switch (flag) {
                    case 3: //清理缓存
                        // Commands and URLs are both posted as plain String events, so subscribers
                        // on the default bus tell them apart by value.
                        EventBus.getDefault().post("clearCache");
                        break;
                    case 4://使用浏览器打开
                        mMainActivity.openBrowser();
                        break;
                    case 6://后退
                        EventBus.getDefault().post("goBack");
                        mMainActivity.closeLeftMenu();
                        break;
                    case 5://前进
                        EventBus.getDefault().post("goForward");
                        mMainActivity.closeLeftMenu();
                        break;
                    case 7://刷新页面
                        EventBus.getDefault().post("reload");
                        mMainActivity.closeLeftMenu();
                        break;
                    case 8://退出
                        mMainActivity.quit();
                        break;
                    case 2://关于
                        Intent intentAbout = new Intent(context,AboutActivity.class);
                        startActivity(intentAbout);
                        break;
                    case 0:
                        EventBus.getDefault().post("share");
                        break;
                    case 1:
                        EventBus.getDefault().post("qrzxing");
                        break;
                    default: //默认处理是跳转到相应的界面
                        // An item without a URL does nothing when tapped.
                        if (TextUtils.isEmpty(item.getUrl()))
                            break;
                        EventBus.getDefault().post(item.getUrl());
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a MainActivity; the open browser,
        // quit and close menu actions use this reference.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_left_menu, container, false);
         // The background image is applied only for menu type "2" and a positive resource id;
         // otherwise the layout's own background stays.
         if (mAppConfig.leftMenuType.equals("2") && mAppConfig.leftMenuBgImage > 0) {
             view.setBackgroundResource(mAppConfig.leftMenuBgImage);
         }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs before super.onActivityCreated; it needs only the view from onCreateView,
        // which getView() returns by now.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks are handled only by the base class.
        super.onClick(v);

        switch (v.getId()) {


        }
    }

}
