package com.telvolio.paymentlibrary.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.telvolio.webapp.activity.MainActivity;

import java.util.Map;

/**
 * Runs an Alipay payment and reports the result to MainActivity with the PAY_ACTION broadcast.
 * The "code" extra uses the same values as the WeChat result: "0" paid, "-2" cancelled, "-1" failed.
 */
public class ALPay {

    private static final String SUCCESS = "9000";
    private static final String CANCEL = "6001";

    public ALPay() {
    }

    /**
     * ctx must be an Activity, since the cast throws otherwise. payV2 blocks until Alipay returns,
     * so it runs on its own thread.
     */
    public void pay(Context ctx, final String order) {
        final Activity activity = (Activity) ctx;
        final Context appContext = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // true shows a loading indicator while Alipay starts.
                Map<String, String> result = new PayTask(activity).payV2(order, true);
                Intent intent = new Intent(MainActivity.PAY_ACTION);
                intent.putExtra("code", toCode(result.get("resultStatus")));
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Any other status, including null, counts as failed.
     */
    private static String toCode(String resultStatus) {
        if (SUCCESS.equals(resultStatus)) {
            return "0";
        } else if (CANCEL.equals(resultStatus)) {
            return "-2";
        }
        return "-1";
    }
}
