/*
 * Platforms the app can share to or log in with.
 */
package com.telvolio.webapp.modes;

/**
 * 分享/登录平台
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_TIMELINE,
    SINA,
    QQ,
    QZONE,
    COPY,
    BROWSER
}
