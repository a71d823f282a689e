package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Intent;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.db.model.IpModel;
import com.telvolio.webapp.modes.FilterIpMode;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Asks the backend for the filtered host list newer than the stored version (extra "vno") and,
 * when there is one, replaces the IpModel table and stores the new version under "filter_vno".
 */
public class UpdateFilterIpService extends IntentService {

    public UpdateFilterIpService() {
        super("UpdateFilterIpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A result of 0 skips the request.
        if (intent == null || Utils.isNetworkAvailable(this) == 0)
            return;
        String vno = intent.getStringExtra("vno");
        // A missing extra is sent as "0".
        if (vno == null)
            vno = "0";
        try {
            // execute() is synchronous, which runs on the IntentService worker thread.
            Response<FilterIpMode> response = MainApplication.getServerAPI()
                    .getFilterIps(getString(R.string.api_filter_ip), vno).execute();
            // body is null on a non-2xx response, which ends the run.
            FilterIpMode body = response.body();
            // The server sends ips only when its version is newer than vno.
            if (body == null || body.getIps() == null || body.getVno() == null || vno.equals(body.getVno()))
                return;
            List<IpModel> models = new ArrayList<>();
            for (String ip : body.getIps()) {
                models.add(new IpModel(null, ip));
            }
            // Delete then insert, so the table holds exactly the new list.
            MainApplication.ipDao.deleteAll();
            MainApplication.ipDao.insertInTx(models);
            // Stored only after the table is written, so an earlier failure leaves the old version
            // to be asked for again.
            SPUtils.put(this, "filter_vno", body.getVno());
            // Drops AppConfig's in-memory list so the old one is not kept next to the new table.
            AppConfig.getInstance(getApplicationContext()).filterIps = null;
        } catch (IOException e) {
            L.e("UpdateFilterIpService: " + e.getMessage());
        }
    }
}
