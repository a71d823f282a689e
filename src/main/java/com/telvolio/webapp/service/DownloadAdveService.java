/*
 * Downloads the splash advertisement described by the server and caches its image on disk.
 * startDownloadAdve picks a cache directory and starts the service, and onHandleIntent loads the
 * previously stored ad from preferences. It then asks the server for the current ad through
 * Retrofit. A new ad is saved under "advObject", and its image is fetched on a separate thread by
 * downloadAdve, which records the file path under "advName". The cache path is a static field set
 * by startDownloadAdve, so that method must run before any download.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadAdveService extends IntentService {

    /**
     * Set by startDownloadAdve and read by downloadAdve on a worker thread; it prefers the
     * external cache directory and falls back to the internal one.
     */
    private static String imageCachePath;
    private static final String ACTION_DOWNLOAD_ADVE = "com.telvolio.democollections.service";
    private    Context   context;
    /**
     * The ad stored by an earlier run, or null when nothing is stored or deserialization failed;
     * used to skip ads whose name has not changed.
     */
    private AdveMode oldAdveMode;

    public DownloadAdveService()
    {
        super("DownloadAdveService");
    }

    /**
     * The service is started only while external storage is mounted, even when the path fell back
     * to the internal cache.
     */
    public static void startDownloadAdve(Context context) {
        imageCachePath = context.getExternalCacheDir() == null ? null : context.getExternalCacheDir().getAbsolutePath();
        if (imageCachePath == null) {
            imageCachePath = context.getCacheDir().getAbsolutePath();
            if(TextUtils.isEmpty(imageCachePath)){
                return;
            }
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent   intent = new Intent(context, DownloadAdveService.class);
            intent.setAction(ACTION_DOWNLOAD_ADVE);
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.d("onHandlerIntent(Intent intent" + Thread.currentThread().getId());
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_ADVE.equals(action)) {
                // "advObject" holds the serialized AdveMode written by onResponse; the empty
                // default means no earlier ad exists.
                String oldAdveObjectString = (String) SPUtils.get(context,"advObject","");
                if(!TextUtils.isEmpty(oldAdveObjectString)){
                    try {
                        oldAdveMode = (AdveMode)ObjectSerializer.deserialize(oldAdveObjectString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handleActionDownloadAdve();
            }
        }
    }

    private void handleActionDownloadAdve() {
        // Returns without any request when Utils.isNetworkAvailable reports 0.
        if(Utils.isNetworkAvailable(context) == 0)
            return;
        ServerAPI serverAPI = MainApplication.getServerAPI();
        Call<AdveMode> adveCall = serverAPI.getAdvInfo(context.getResources().getString(R.string.api_adve));
        // enqueue is asynchronous, so onHandleIntent returns before these callbacks run; the
        // callbacks end the service with stopSelf.
        adveCall.enqueue(new Callback<AdveMode>() {
            @Override
            public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                AdveMode body = response.body();
                if(body == null)
                    DownloadAdveService.this.stopSelf();

                else {
                    // Only code "200" with a non-empty ad_pic leads to storing and downloading a
                    // new ad.
                    if("200".equals(body.getCode())){
                        if(!TextUtils.isEmpty(body.getDatas().getAd_pic())){
                            String oldAdName = "";
                            if(oldAdveMode != null) {
                                // An unchanged ad name means the cached image is still current, so
                                // the service stops without touching preferences or files.
                                if(body.getDatas().getAd_name().equals(oldAdveMode.getDatas().getAd_name())) {
                                    DownloadAdveService.this.stopSelf();
                                    return;
                                }
                                // Kept so the previous ad's image can be deleted once the new ad
                                // is stored.
                                oldAdName = oldAdveMode.getDatas().getAd_name();
                            }

                            try {
                                String advObjectString = ObjectSerializer.serialize(body);
                                if(body.getDatas().getAd_delay_time() <= 0L)
                                    body.getDatas().setAd_delay_time(SplashActivity.launcherTime);
                                // Stored before the download finishes; downloadAdve removes it
                                // again if the download throws.
                                SPUtils.put(context, "advObject", advObjectString);
                                // The old image is looked up in the external cache under the
                                // name it was written with (ad name + ".png").
                                if(!TextUtils.isEmpty(oldAdName) && context.getExternalCacheDir() != null){
                                    String cacheDirPath = context.getExternalCacheDir().getAbsolutePath();
                                    // For example, an old ad named "spring" maps to
                                    // "<externalCache>/spring.png".
                                    File oldAdFile = new File(cacheDirPath + File.separator + oldAdName + ".png");
                                    if(isInCacheDir(cacheDirPath, oldAdFile) && oldAdFile.exists())
                                        oldAdFile.delete();
                                }
                                // Video ads (is_video == 1) are handed to VideoDownloadService
                                // with ad_pic as the URL, and no image thread is started.
                                if(body.getDatas().getIs_video() == 1){
                                    VideoDownloadService.startDownloadVideo(context,body.getDatas().getAd_pic(),"");
                                    return;
                                }
                                // The image file is named after the ad, e.g. "spring" becomes
                                // "spring.png" inside imageCachePath.
                                new Thread(new DownloadAdvRunnable(body.getDatas().getAd_pic(), body.getDatas().getAd_name() + ".png")).start();
                            }catch (Exception e){e.printStackTrace();}
                        }
                    }

                    // Code "0" clears the stored ad so no stale ad remains saved.
                    if("0".equals(body.getCode())){
                        SPUtils.remove(context, "advObject");
                        DownloadAdveService.this.stopSelf();
                    }
                }
            }

            @Override
            public void onFailure(Call<AdveMode> call, Throwable t) {
                DownloadAdveService.this.stopSelf();
            }
        });
    }

    /**
     * Streams the URL into imageCachePath/name. On success the absolute path is saved as
     * "advName"; on an exception both preference keys are cleared and the partial file is deleted.
     */
    void downloadAdve(String downloadUrl,String name){
        File file = new File(imageCachePath, name);
        // Names that resolve outside the cache directory, such as "../x.png", are refused before
        // any connection is made.
        if (!isInCacheDir(imageCachePath, file)) {
            DownloadAdveService.this.stopSelf();
            return;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // Only a read timeout of 3000 ms is set here.
            conn.setReadTimeout(3000);//设置超时时间
            conn.setRequestMethod("GET");//设置请求方式
            int code = conn.getResponseCode();
            // Any status other than 200 is a failed download, handled below.
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                fos = new FileOutputStream(file);
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buff = new byte[1024 * 4];
                int len = -1;
                while ((len = is.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
                // Written only after the whole body was copied and flushed, so "advName" points to
                // a complete file.
                SPUtils.put(context, "advName", file.getAbsolutePath());
                DownloadAdveService.this.stopSelf();

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            SPUtils.remove(context, "advName");
            SPUtils.remove(context, "advObject");
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            SPUtils.remove(context, "advName");
            SPUtils.remove(context, "advObject");
            file.delete();
            DownloadAdveService.this.stopSelf();
        } finally {
            // Closes the streams and the connection on every path, including after exceptions.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths so that ".." segments and links are resolved first. Example: dir
     * "/c" and file "/c/../x.png" give "/x.png", which does not start with "/c/", so the result is
     * false.
     */
    private static boolean isInCacheDir(String dirPath, File file) {
        try {
            String dir = new File(dirPath == null ? "" : dirPath).getCanonicalPath();
            // The trailing separator stops a sibling such as "/cache2/a.png" from matching the
            // directory "/cache".
            String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside the directory.
            return false;
        }
    }

    /**
     * Carries the URL and file name to the download thread; as an inner class it calls
     * downloadAdve on the owning service, which supplies the context.
     */
    class DownloadAdvRunnable implements Runnable{

        private String url,name;

        public DownloadAdvRunnable(String url, String name) {
            this.url = url;
            this.name = name;
        }

        @Override
        public void run() {
            downloadAdve(url,name);
        }
    }
}
