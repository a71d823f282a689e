/*
 * Thin wrappers over android.util.Log that use the "webapp" tag when none is given.
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志工具，未指定 tag 时使用默认 tag
 */
public class L {
    private static final String TAG = "webapp";

    public static void d(String msg) {
        // String.valueOf lets a null message be logged as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
