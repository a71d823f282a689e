// Stand-in for the old Weibo SDK (not served): web page part of a share message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
