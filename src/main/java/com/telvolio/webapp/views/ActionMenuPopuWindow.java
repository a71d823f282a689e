package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.webapp.uiconfig.LayoutItem;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Sub-menu of a bottom tab: a vertical list of the item names, as wide as one tab and shown
 * above the tapped tab. A tap posts the item's url on EventBus and closes the popup.
 */
public class ActionMenuPopuWindow extends PopupWindow {

    /**
     * @param items      the sub-menu entries
     * @param bottomSize the number of bottom tabs; the popup takes the width of one tab
     */
    public ActionMenuPopuWindow(Context context, List<LayoutItem> items, int bottomSize) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px screen with 4 tabs gives 270 px. A count of zero or less falls
        // back to the full screen width.
        int width = bottomSize > 0 ? screenWidth / bottomSize : screenWidth;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        // 44 dp per row, so a density of 3 gives 132 px.
        int itemHeight = (int) (44 * density);
        for (int i = 0; i < items.size(); i++) {
            final LayoutItem item = items.get(i);
            // Dividers go only between rows, so n items give n - 1 dividers.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
                // At least 1 px, so the divider stays visible when density is below 1: for
                // example, 0.75 truncates to 0 and becomes 1.
                layout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
            }
            TextView textView = new TextView(context);
            textView.setText(item.getName());
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = item.getUrl();
                    // A null or empty url posts nothing, but the tap still closes the popup.
                    if (url != null && url.length() > 0) {
                        EventBus.getDefault().post(url);
                    }
                    dismiss();
                }
            });
            layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }

        setContentView(layout);
        // Measured at the exact tab width with unbounded height, to learn the height of all rows
        // before showing. An empty list measures 0 high.
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(width);
        setHeight(layout.getMeasuredHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        // On some platform levels a PopupWindow reacts to outside touches only when it has a
        // background. Transparent keeps that background unseen.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The anchor is a tab at the bottom of the screen, so the popup is placed above it, centred on
     * the tab, with yoff as the gap between the two.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Centres the popup on the anchor. An anchor 300 px wide with a 270 px popup shifts it by
        // 15 px.
        int x = xoff + (anchor.getWidth() - getWidth()) / 2;
        // showAsDropDown measures y from the anchor's bottom edge. Anchor 150, popup 300 and gap
        // 10 give -460, which places the popup fully above the tab.
        int y = -(anchor.getHeight() + getHeight() + yoff);
        super.showAsDropDown(anchor, x, y);
    }
}
