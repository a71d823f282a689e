/*
 * Builds state-dependent backgrounds, icons and text colors in code, treating pressed and selected
 * alike and using the normal value for every other state.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * 代码生成按下/选中状态的背景、图标和文字颜色
 */
public class SelectorUtils {

    /**
     * 纯色背景：按下/选中为 pressed，其余为 normal
     */
    public static Drawable generatorDrawableState(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressed));
        // A StateListDrawable uses the first state set that matches, and an empty set matches
        // every state. It therefore has to be added last, or pressed and selected would never
        // show.
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }

    /**
     * 图标：按下/选中用 iconPress，其余用 iconNormal（均为 mipmap 名），找不到的图标不加入
     */
    public static StateListDrawable generatorDrawableState(Context context, String iconNormal, String iconPress) {
        StateListDrawable drawable = new StateListDrawable();
        int normalId = ResourcesUtil.getMipmapId(context, iconNormal);
        int pressId = ResourcesUtil.getMipmapId(context, iconPress);
        // Missing icons are skipped. With no pressed icon, the normal one shows in every state;
        // with no normal icon, only the pressed or selected states draw anything.
        if (pressId > 0) {
            Drawable press = ContextCompat.getDrawable(context, pressId);
            drawable.addState(new int[]{android.R.attr.state_pressed}, press);
            drawable.addState(new int[]{android.R.attr.state_selected}, press);
        }
        if (normalId > 0) {
            drawable.addState(new int[]{}, ContextCompat.getDrawable(context, normalId));
        }
        return drawable;
    }

    /**
     * 文字颜色：按下/选中为 pressed，其余为 normal
     */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        // The same ordering rule applies here: ColorStateList picks the first matching entry, so
        // the catch-all empty set goes last, and colors line up index by index with states.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{pressed, pressed, normal};
        return new ColorStateList(states, colors);
    }
}
