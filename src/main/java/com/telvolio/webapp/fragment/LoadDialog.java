/*
 * Builds the loading dialog from R.layout.loading_layout with fixed loading text. When
 * AppConfig.loadGifName resolves to a positive mipmap id, Glide plays that GIF in the image. An
 * empty name or an id of 0 or less leaves the image as the layout defines it. Touching outside the
 * panel cancels the dialog.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.utils.ResourcesUtil;

/**
 * Loading dialog showing the configured loading GIF (AppConfig.loadGifName, a mipmap name).
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Activity activity) {
        // Uses the platform Theme_Light_Panel style instead of the default dialog theme.
        super(activity, android.R.style.Theme_Light_Panel);
        View v = LayoutInflater.from(activity).inflate(R.layout.loading_layout, null);
        ImageView loadingImage = (ImageView) v.findViewById(R.id.ivLoading);
        TextView textView = (TextView) v.findViewById(R.id.load_text);
        textView.setText("加载中...");
        String gifName = AppConfig.getInstance(activity).loadGifName;
        if (!TextUtils.isEmpty(gifName)) {
            int gifId = ResourcesUtil.getMipmapId(activity, gifName);
            // Only a positive resource id is handed to Glide.
            if (gifId > 0) {
                Glide.with(activity).load(gifId).asGif().into(loadingImage);
            }
        }
        setCanceledOnTouchOutside(true);
        setContentView(v);
    }
}
