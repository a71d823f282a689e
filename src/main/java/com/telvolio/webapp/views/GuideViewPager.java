package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Guide pager that reports a touch released on its last page.
 */
public class GuideViewPager extends ViewPager {

    private OnTouchLastPagerListener lastPagerListener;

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastPagerListener(OnTouchLastPagerListener listener) {
        this.lastPagerListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read before super, because super can change the page when the finger lifts.
        boolean wasLast = isOnLastPage();
        boolean handled = super.onTouchEvent(ev);
        // Only a touch that starts and stays on the last page counts; swiping back does not.
        if (ev.getAction() == MotionEvent.ACTION_UP && wasLast && isOnLastPage() && lastPagerListener != null) {
            lastPagerListener.onTouchLast();
        }
        return handled;
    }

    private boolean isOnLastPage() {
        // A missing or empty adapter counts as not on the last page, so no callback fires.
        return getAdapter() != null && getAdapter().getCount() > 0
                && getCurrentItem() == getAdapter().getCount() - 1;
    }

    public interface OnTouchLastPagerListener {
        void onTouchLast();
    }
}
