package com.telvolio.webapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush custom messages; the message's extras (JSON) name the page callback and its
 * code, which MainActivity hands to the current page as callback('code').
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other JPush actions reach this receiver too; only custom messages are handled.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        try {
            JSONObject extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            Intent push = new Intent(MainActivity.JPUSH_ACTION);
            // getString throws when "callback" is missing, so no broadcast goes out without one.
            push.putExtra("callback", extras.getString("callback"));
            // optInt gives 0 when "code" is missing or not a number.
            push.putExtra("code", extras.optInt("code"));
            // A local broadcast, so only receivers inside this app get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(push);
        } catch (JSONException e) {
            L.e("push message without callback: " + e.getMessage());
        }
    }
}
