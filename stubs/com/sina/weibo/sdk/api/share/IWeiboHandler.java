// Stand-in for the old Weibo SDK (not served): receiver of Weibo share results.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
