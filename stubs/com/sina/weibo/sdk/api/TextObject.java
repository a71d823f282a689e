// Stand-in for the old Weibo SDK (not served): text part of a share message.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
