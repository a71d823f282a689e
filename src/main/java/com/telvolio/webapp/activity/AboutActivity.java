/*
 * Shows the about screen: a title bar styled from the shared AppConfig, plus a version text.
 * BaseActivity.onCreate calls initView. initView inflates the layout and tints the status bar on
 * KitKat and later. It then either hides the nav bar or fills it with the title and a back button,
 * whose clicks reach onClick.
 */
package com.telvolio.webapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

/**
 *关于界面
 */

public class AboutActivity extends BaseActivity {

    private RelativeLayout mNavLayout;
    private TextView mTitle;
    private String mStrTitle = "关于";
    private ImageView mBackAction;
    private Bundle mBundle;

    @Override
    public void initView() {
        super.initView();
        // The layout is inflated here rather than in onCreate, so it must be set before any
        // findViewById below.
        setContentView(R.layout.activity_about);
        mTitle = (TextView) findViewById(R.id.navTitle);
        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // With no nav bar, the status bar is tinted with stateColor, else with mNavColor.
            if (!mAppConfig.isNav) {
                SystemBarHelper.setStatusBarDarkMode(this);
                SystemBarHelper.tintStatusBar(this, mAppConfig.stateColor);
            } else {
                SystemBarHelper.tintStatusBar(this, mAppConfig.mNavColor);
            }
        }

        if (!mAppConfig.isNav) {
            mNavLayout.setVisibility(View.GONE);
        } else {

            // The resource must hold a number, for example "18" gives 18sp through setTextSize;
            // non-numeric text throws NumberFormatException.
            float txtSize = Float.parseFloat(getResources().getString(R.string.title_text_size));
            mTitle.setTextSize(txtSize);
            mNavLayout.setBackgroundColor(mAppConfig.mNavColor);
            mTitle.setText(mStrTitle);
            mBackAction = (ImageView) findViewById(R.id.ivBack);
            // The back icon is looked up by the mipmap name stored in nav_back_icon.
            mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
            mBackAction.setVisibility(View.VISIBLE);
            // The listener is registered only when the nav bar is shown; onClick below handles its
            // id.
            mBackAction.setOnClickListener(this);
        }
        TextView tv_code = (TextView)findViewById(R.id.tv_code);
        String versionName = Utils.longVersionName(mcontext);
        String inside_version_code = getResources().getString(R.string.inside_version_code);
        // For example, versionName "1.2.0" with inside_version_code "b3" builds " V1.2.0b3".
        String about=" V"+versionName+inside_version_code;
        tv_code.setText(about);
        tv_code.setText(inside_version_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // Closes only this screen.
                finish();
                break;
            default:
                break;
        }

    }



}
