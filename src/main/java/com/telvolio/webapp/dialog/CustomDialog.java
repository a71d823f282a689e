/*
 * Builds a two-button message dialog entirely in code: a message, a thin divider, then cancel and
 * OK side by side at equal width, on a white rounded card over a transparent window. Clicks pass
 * through wrap, which picks between the caller's listener and dismiss. show sizes the window every
 * time, and show(msg, cancelText, okText) lets one instance be reused for a new message. Null
 * button texts fall back to the default labels.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with a cancel and an OK button. A null listener makes its button just dismiss
 * the dialog; a non-null listener is responsible for dismissing it.
 */
public class CustomDialog extends Dialog {

    private final TextView mMessage;
    private final TextView mCancel;
    private final TextView mOk;

    public CustomDialog(Context context, String msg, View.OnClickListener cancelListener,
                        View.OnClickListener okListener) {
        // Passes the default cancel and OK labels.
        this(context, msg, "取消", "确定", cancelListener, okListener);
    }

    public CustomDialog(Context context, String msg, String cancelText, String okText,
                        View.OnClickListener cancelListener, View.OnClickListener okListener) {
        super(context);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // Radius of 8 dp converted to pixels for the card's corners.
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextColor(Color.parseColor("#333333"));
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessage.setPadding(dp(20), dp(24), dp(20), dp(24));
        root.addView(mMessage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The divider is 1 pixel, not 1 dp, so it stays one pixel thick at every density.
        root.addView(divider(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mCancel = button(context, Color.parseColor("#666666"));
        mOk = button(context, Color.parseColor("#1E88E5"));
        // Width 0 with weight 1 gives each button an equal share of the row, with the 1-pixel
        // divider between them. The height is 48 dp.
        buttons.addView(mCancel, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttons.addView(divider(context), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(mOk, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets the rounded card show instead of the default
            // dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Both buttons go through wrap, so a null listener still dismisses.
        mCancel.setOnClickListener(wrap(cancelListener));
        mOk.setOnClickListener(wrap(okListener));
        // Texts are set last, once all three TextViews exist.
        setTexts(msg, cancelText, okText);
    }

    @Override
    public void show() {
        super.show();
        // Sized after super.show so that each showing uses the screen width of that moment.
        resetSize();
    }

    /**
     * Replaces the message and button labels, then shows the dialog.
     */
    public void show(String msg, String cancelText, String okText) {
        setTexts(msg, cancelText, okText);
        show();
    }

    /**
     * Sizes the dialog to 80% of the current screen width (called again after rotation).
     */
    public void resetSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Eighty percent of the current width in pixels, truncated. For example, 1080 px gives 864
        // px.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void setTexts(String msg, String cancelText, String okText) {
        mMessage.setText(msg);
        // A null label falls back to the default text, so show(msg, null, null) keeps the standard
        // buttons.
        mCancel.setText(cancelText != null ? cancelText : "取消");
        mOk.setText(okText != null ? okText : "确定");
    }

    private View.OnClickListener wrap(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A supplied listener replaces dismiss entirely, so it must close the dialog
                    // itself if needed.
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        };
    }

    private TextView button(Context context, int textColor) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Makes the plain TextView take taps and show pressed state as a button.
        tv.setClickable(true);
        return tv;
    }

    private View divider(Context context) {
        View v = new View(context);
        v.setBackgroundColor(Color.parseColor("#E0E0E0"));
        return v;
    }

    private int dp(float value) {
        // Converts dp to pixels for the current density and truncates. For example, 8 dp at
        // density 2.0 gives 16 px, and 48 dp at 1.5 gives 72 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
