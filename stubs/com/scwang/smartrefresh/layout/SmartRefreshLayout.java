// Stand-in for SmartRefreshLayout 1.x (not served): header above content, pull down to refresh.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * First child is the header (laid out just above the top edge), second the content. Pulling down
 * on content that cannot scroll further up drags both down (half the finger distance); releasing
 * past the header height starts refreshing and calls the listener. The layout scrolls itself to
 * show the header.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int mTouchSlop;
    private final int mDefaultHeaderHeight;
    private boolean mEnableRefresh = true;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;
    private OnRefreshListener mRefreshListener;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Ends the refreshing state and slides the header back out of view. */
    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderTitle(success ? ClassicsHeader.REFRESH_HEADER_FINISH : ClassicsHeader.REFRESH_HEADER_FAILED);
        }
        // The header starts sliding back at once, so the finish or failed title shows only during
        // the 250 ms slide. In SmartRefreshLayout, ClassicsHeader keeps that title for its finish
        // duration, 500 ms by default, before closing.
        animateTo(0);
        return this;
    }

    private View getHeader() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : getChildAt(0);
    }

    private int getHeaderHeight() {
        View header = getHeader();
        return header != null && header.getMeasuredHeight() > 0 ? header.getMeasuredHeight() : mDefaultHeaderHeight;
    }

    private void setHeaderTitle(String title) {
        if (getHeader() instanceof ClassicsHeader) {
            ((ClassicsHeader) getHeader()).setTitle(title);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View header = getHeader();
        if (header != null) {
            measureChild(header, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        View content = getContent();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        View header = getHeader();
        if (header != null) {
            header.layout(0, -header.getMeasuredHeight(), width, 0);
        }
        View content = getContent();
        if (content != null) {
            content.layout(0, 0, width, b - t);
        }
    }

    /** True when the content, or any visible view inside it, can still scroll up. */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean startsDrag(MotionEvent ev) {
        return mEnableRefresh && !mRefreshing && getContent() != null
                && ev.getY() - mDownY > mTouchSlop && !canScrollUp(getContent());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    mDownY += mTouchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return mEnableRefresh && !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    mDownY += mTouchSlop;
                }
                if (mDragging) {
                    int offset = (int) Math.max(0, (ev.getY() - mDownY) * DRAG_RATE);
                    offset = Math.min(offset, getHeaderHeight() * 3);
                    cancelAnimation();
                    scrollTo(0, -offset);
                    setHeaderTitle(offset >= getHeaderHeight()
                            ? ClassicsHeader.REFRESH_HEADER_RELEASE : ClassicsHeader.REFRESH_HEADER_PULLDOWN);
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && -getScrollY() >= getHeaderHeight()) {
                    mRefreshing = true;
                    setHeaderTitle(ClassicsHeader.REFRESH_HEADER_REFRESHING);
                    animateTo(getHeaderHeight());
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(this);
                    }
                } else {
                    animateTo(0);
                }
                return true;
        }
        return false;
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /** Slides so that offset pixels of the header show. */
    private void animateTo(int offset) {
        cancelAnimation();
        if (-getScrollY() == offset) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(-getScrollY(), offset);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, -(Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
