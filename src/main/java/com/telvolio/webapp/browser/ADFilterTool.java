package com.telvolio.webapp.browser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.db.model.IpModel;

import java.util.List;

/**
 * Blocks requests whose host is in the configured filter list.
 */
public class ADFilterTool {

    /**
     * @param url the request URL, already lower-cased
     * @return true when the URL's host equals a filter entry or is a subdomain of one
     */
    public static boolean hasAd(Context context, String url) {
        List<IpModel> filterIps = AppConfig.getInstance(context).getFilterIps();
        // A null list means no filters are loaded, so nothing is blocked.
        if (filterIps == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Lower-cased here too, so the match does not depend on the caller.
        host = host.toLowerCase();
        for (IpModel model : filterIps) {
            String ip = model.getIp();
            if (TextUtils.isEmpty(ip)) {
                continue;
            }
            ip = ip.trim().toLowerCase();
            // The suffix needs a dot boundary: "ads.example.com" matches "example.com", but
            // "badexample.com" does not.
            if (host.equals(ip) || host.endsWith("." + ip)) {
                return true;
            }
        }
        return false;
    }
}
