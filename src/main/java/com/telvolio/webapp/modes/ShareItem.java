/*
 * Share request decoded from page JSON: the title, text, image and link to share, the target
 * platform and a script callback.
 */
package com.telvolio.webapp.modes;

/**
 * 分享内容（H5 以 JSON 传入）：platform 为空时弹出分享面板，否则直接分享到该平台
 */
public class ShareItem {
    public String title;
    public String content;
    public String imageurl;
    public String targetUrl;
    public String platform;
    /**
     * The constructor does not set this field, so it stays null unless assigned afterwards.
     */
    public String callbackMethod;

    public ShareItem(String title, String content, String imageurl, String targetUrl, String platform) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
        this.platform = platform;
    }
}
