/*
 * Shows a loading dialog in the light panel theme with a clearing message and an animated GIF. The
 * GIF's mipmap name comes from a string resource and is resolved to an id before Glide loads it. A
 * tap outside the dialog cancels it.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.utils.ResourcesUtil;

public class ClearCacheDialog extends Dialog{

    public ClearCacheDialog(Context context) {
        super(context, android.R.style.Theme_Light_Panel);
        View v = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
        ImageView loadingImage = (ImageView) v.findViewById(R.id.ivLoading);
        TextView textView = (TextView)v.findViewById(R.id.load_text);
        textView.setText("正在清理，请稍后...");
        String loadingGif = context.getResources().getString(R.string.clear_load_animation);
        Glide.with(context)
                .load(ResourcesUtil.getMipmapId(context,loadingGif)).asGif().into(loadingImage);
        setCanceledOnTouchOutside(true);
        setContentView(v);
    }

    /**
     * Dismissing a dialog that is not showing does nothing, so callers may call this more than
     * once.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
