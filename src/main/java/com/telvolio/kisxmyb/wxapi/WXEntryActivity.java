/*
 * Receives the WeChat SDK's results for login authorization and for sharing, shows a toast for
 * each result, posts it on the default EventBus and then closes. onCreate builds the IWXAPI and
 * hands it the launching intent, and onNewIntent does the same for an intent delivered later. The
 * SDK then calls onReq or onResp on this handler. A login result is posted as its code String,
 * which is empty when there is none. A share result is posted as "shareSuccess" or "shareLose",
 * except in the default case, which posts nothing.
 */
package com.telvolio.kisxmyb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telvolio.kisxmyb.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    private final static String TAG = "wxlogindemo";

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //通过WXAPIFactory获取IWXAPI实例
        mIWXAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
        mIWXAPI.registerApp(getResources().getString(R.string.WX_APP_ID));
        // handleIntent parses the intent and dispatches to onReq or onResp of this activity.
        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because onResp reads its extras through getIntent(),
        // which would otherwise return the launching intent.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    /**
     * 请求回调函数
     * 微信发送的请求将回调到onReq方法
     * @param baseReq
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果
     * baseResp.errCode,根据错误码显示提示信息
     * @param baseResp
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // Logs the raw response extra from the current intent, which onNewIntent keeps up to
            // date.
            Log.d(TAG, "onResp: " + getIntent().getExtras().get("_wxapi_sendauth_resp_url"));
            // Starting from "" means the posted event is never null; a response without a code
            // posts the empty String.
            String code = "";
            if (((SendAuth.Resp) baseResp).code != null) {
                code = ((SendAuth.Resp) baseResp).code;
            }
            // Logs only whether a code arrived, not the code itself.
            Log.d(TAG, "onResp: code received = " + !code.isEmpty());

            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // 授权被拒绝
                    Toast.makeText(this, "授权被拒绝", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // 授权成功
                    Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 取消登录
                    Toast.makeText(this, "取消登录", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    // 返回
                    Toast.makeText(this, "返回", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Posted for every errCode, including denial and cancel, so a subscriber has to check
            // for the empty String itself.
            EventBus.getDefault().post(code);
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // 分享被拒绝
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareLose");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // 分享成功
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareSuccess");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 取消分享
                    Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareLose");
                    break;

                // This branch posts no event, so subscribers hear nothing about other share
                // errors.
                default:
                    Toast.makeText(this, "返回", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // Runs for every response, including types that neither branch handles, so this activity
        // never stays on screen.
        finish();
    }

}
