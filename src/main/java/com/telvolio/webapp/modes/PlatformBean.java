/*
 * Immutable entry for one share target: the SHARE_MEDIA it stands for, its label and its icon.
 */
package com.telvolio.webapp.modes;

/**
 * 分享面板中的一个平台
 */
public class PlatformBean {
    private SHARE_MEDIA media;
    private String name;
    /**
     * A drawable resource id, which the share grid passes straight to setImageResource.
     */
    private int icon;

    public PlatformBean(SHARE_MEDIA media, String name, int icon) {
        this.media = media;
        this.name = name;
        this.icon = icon;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
