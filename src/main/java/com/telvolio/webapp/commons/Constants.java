package com.telvolio.webapp.commons;

import android.os.Environment;

/**
 * 全局常量
 */
public class Constants {

    /**
     * 扫码类型：1 普通扫码（结果直接打开/显示），0 由 JS 发起的扫码（结果回调给页面）
     */
    public static int QRCODE_TYPE = 1;

    /**
     * JS 扫码结果处理方式：默认 "0" 把扫描文本回传给 JS 回调，其他值按普通扫码处理
     */
    public static String controlQRCodeResult = "0";

    /**
     * 图片下载目录
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/webapp/download/";
}
