package com.telvolio.webapp;

import android.app.Application;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.db.IpModelDao;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainApplication extends Application {

    /**
     * Set in onCreate; getServerAPI must not run before that.
     */
    private static MainApplication instance;

    private static ServerAPI serverAPI;

    /**
     * Filtered (ad) hosts, refreshed by UpdateFilterIpService and read by AppConfig.getFilterIps.
     */
    public static IpModelDao ipDao;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ipDao = new IpModelDao(this);
    }

    /**
     * Retrofit client whose base URL is the origin of R.string.api_adve; calls pass full URLs.
     */
    public static synchronized ServerAPI getServerAPI() {
        // Synchronized, so concurrent first calls build only one client.
        if (serverAPI == null) {
            String baseUrl = HttpUrl.get(instance.getString(R.string.api_adve)).resolve("/").toString();
            serverAPI = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ServerAPI.class);
        }
        return serverAPI;
    }
}
