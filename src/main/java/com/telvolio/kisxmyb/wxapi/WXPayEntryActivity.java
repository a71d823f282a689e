/*
 * WeChat's SDK opens this activity to deliver responses. onCreate and onNewIntent both pass the
 * intent to handleIntent, which calls back onResp. For a pay response, it broadcasts PAY_ACTION
 * locally with the error code as a string. For any response, the activity then finishes.
 */
package com.telvolio.kisxmyb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.activity.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat pay results and passes errCode (0 paid, -1 failed, -2 cancelled) to MainActivity
 * with the PAY_ACTION broadcast.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is made for each instance with the app id from resources, before the
        // first intent is handled.
        mIWXAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID));
        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(MainActivity.PAY_ACTION);
            // The code travels as a string, e.g. errCode -2 becomes "-2", the same form ALPay
            // sends.
            intent.putExtra("code", String.valueOf(baseResp.errCode));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Finishes for every response type, not only pay responses.
        finish();
    }
}
