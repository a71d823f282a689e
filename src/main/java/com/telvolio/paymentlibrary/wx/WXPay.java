package com.telvolio.paymentlibrary.wx;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a WeChat pay request; WeChat answers through wxapi.WXPayEntryActivity.
 */
public class WXPay {

    public WXPay() {
    }

    /**
     * @param order JSON of the unified order: appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public void pay(Context ctx, String appId, String order) throws JSONException {
        JSONObject json = new JSONObject(order);
        PayReq req = new PayReq();
        // The order's appid wins; the appId argument is used only when the order has none.
        req.appId = json.optString("appid", appId);
        // Each missing field makes getString throw JSONException, so no request is sent.
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");

        IWXAPI api = WXAPIFactory.createWXAPI(ctx, appId);
        // The app is registered before sending, on every call.
        api.registerApp(appId);
        api.sendReq(req);
    }
}
