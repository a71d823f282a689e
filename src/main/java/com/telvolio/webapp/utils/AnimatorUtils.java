/*
 * Animates a view's layout height between zero and a given size to collapse or expand a bar. Each
 * animation frame writes the new height into the view's layout params through setHeight. Hiding
 * can also ask a root view to relayout on every frame and at the end. Both methods start the
 * animator and return at once, so callers see the final state only after the animation ends.
 */
package com.telvolio.webapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 导航栏/底部栏收起与展开动画（改变高度）
 */
public class AnimatorUtils {
    /**
     * Animation length in milliseconds, shared by both directions.
     */
    private static final long DURATION = 300;

    /**
     * 把 target 的高度从 height 收到 0，结束后隐藏（GONE，getHeight() 为 0）；过程中让 root 重新布局
     */
    public static void viewHide(final View target, final View root, int height) {
        // ofInt yields whole-pixel heights, e.g. stepping from 120 down to 0 over the duration.
        ValueAnimator animator = ValueAnimator.ofInt(height, 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(target, (Integer) animation.getAnimatedValue());
                if (root != null) {
                    root.requestLayout();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A GONE view is not laid out again: its height is set to 0 here, as callers test it.
                target.layout(target.getLeft(), target.getTop(), target.getRight(), target.getTop());
                target.setVisibility(View.GONE);
                if (root != null) {
                    root.requestLayout();
                }
            }
        });
        animator.start();
    }

    /**
     * 显示 target 并把高度从 0 展开到 height
     */
    public static void viewShow(final View target, int height) {
        // Height is zeroed before the view becomes visible, so it does not flash at its full size
        // for a frame before the first update.
        setHeight(target, 0);
        target.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(target, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Writes the height into the layout params and reassigns them so the view relayouts. A view
     * that has no layout params yet is left untouched, and the animation then has no visible
     * effect.
     */
    private static void setHeight(View target, int height) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = height;
        target.setLayoutParams(lp);
    }
}
