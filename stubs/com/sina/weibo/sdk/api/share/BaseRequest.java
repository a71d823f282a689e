// Stand-in for the old Weibo SDK (not served): base of requests sent to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
