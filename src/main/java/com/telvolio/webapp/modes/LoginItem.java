/*
 * Login request passed in by a web page: the platform to log in with, the page to open after
 * success, and the script callback to run.
 */
package com.telvolio.webapp.modes;

/**
 * H5 登录参数：platform 登录平台（QQ、WEIXIN，其他按新浪处理），forwardurl 登录成功后跳转地址，
 * callbackMethod 登录成功后的 JS 回调
 */
public class LoginItem {
    /**
     * The fields are public and also have getters, so both forms read the same values.
     */
    public String platform;
    public String forwardurl;
    public String callbackMethod;

    public LoginItem(String platform, String forwardurl, String callbackMethod) {
        this.platform = platform;
        this.forwardurl = forwardurl;
        this.callbackMethod = callbackMethod;
    }

    public String getPlatform() {
        return platform;
    }

    public String getForwardurl() {
        return forwardurl;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
