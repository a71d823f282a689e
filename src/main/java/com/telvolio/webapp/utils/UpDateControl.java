/*
 * Carries one update from check to install through instance fields. checkUpDate keeps the Retrofit
 * call so it can be cancelled, and showUpdateDialog records the APK address in apkUrl for
 * okDownload. okDownload runs the download on a new thread and posts the result back through a
 * main-looper handler. The destroyed flag, set by destory, is read on both threads so that a late
 * response, running download or finished install no longer touches the UI once the owner is gone.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.modes.UpdateMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App update check: asks the backend at the origin of the given page for the latest version and,
 * when it is newer than this build, offers it in a dialog. Accepting asks for the storage
 * permission (MainActivity answers request codes 120/1200 by calling okDownload), then the APK is
 * downloaded into the external cache directory and handed to the installer.
 */
public class UpDateControl {

    /**
     * With an Activity context, the update goes through the permission step; any other context
     * downloads directly.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept only so destory can cancel a check still in flight.
     */
    private Call<UpdateMode> call;
    private CustomDialog dialog;
    /**
     * Set when the dialog is shown and read by okDownload, which does nothing while it is empty.
     */
    private String apkUrl;
    /**
     * Volatile because the download thread polls it while the main thread sets it.
     */
    private volatile boolean destroyed;

    public UpDateControl(Context context) {
        this.context = context;
    }

    public void checkUpDate(String url) {
        HttpUrl pageUrl = url == null ? null : HttpUrl.parse(url);
        // The check is skipped for an unparseable URL or when isNetworkAvailable reports no
        // connection (0).
        if (pageUrl == null || Utils.isNetworkAvailable(context) == 0)
            return;
        // Resolving an absolute path keeps the page's scheme, host and port and replaces its path
        // and query with /api/update.
        call = MainApplication.getServerAPI().getUpdateInfo(pageUrl.resolve("/api/update").toString());
        call.enqueue(new Callback<UpdateMode>() {
            @Override
            public void onResponse(Call<UpdateMode> call, Response<UpdateMode> response) {
                final UpdateMode body = response.body();
                // Nothing is shown unless the server sends a download URL and a version code
                // strictly above the installed one. E.g. remote 12 against installed 12 is
                // ignored, while an installed value of 0 (lookup failed) makes any positive code
                // count as newer.
                if (body == null || TextUtils.isEmpty(body.getUrl())
                        || body.getVersionCode() <= Utils.longVersionCode(context))
                    return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(body);
                    }
                });
            }

            @Override
            public void onFailure(Call<UpdateMode> call, Throwable t) {
                L.e("update check failed: " + t.getMessage());
            }
        });
    }

    private void showUpdateDialog(UpdateMode update) {
        // The response can arrive after destory, in which case no dialog is built.
        if (destroyed)
            return;
        apkUrl = update.getUrl();
        dialog = new CustomDialog(context, "发现新版本 " + update.getVersionName() + "，是否更新？", "取消", "更新",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Without the permission, MainActivity calls okDownload once it is granted.
                        if (!(context instanceof Activity)
                                || PermissionUtils.permissionStorageHandle((Activity) context, 120, 1200)) {
                            okDownload();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Public so the permission-result path can start the download later. It relies on apkUrl
     * having been set by a dialog shown earlier.
     */
    public void okDownload() {
        if (TextUtils.isEmpty(apkUrl))
            return;
        final String downloadUrl = apkUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(downloadUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk == null) {
                            if (!destroyed)
                                Utils.showToast(context, "下载失败");
                        } else {
                            install(apk);
                        }
                    }
                });
            }
        }).start();
    }

    private File download(String downloadUrl) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The file takes its name from the URL's last path segment, falling back to update.apk. An
        // existing file of that name is overwritten.
        String name = Uri.parse(downloadUrl).getLastPathSegment();
        File file = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            byte[] buff = new byte[1024 * 8];
            int len;
            while ((len = is.read(buff)) != -1) {
                // Checked after each read of up to 8 KB, so destory stops a running download
                // within one chunk. The partial file is then deleted in the catch block.
                if (destroyed)
                    throw new IOException("cancelled");
                fos.write(buff, 0, len);
            }
            fos.flush();
            return file;
        } catch (IOException e) {
            L.e("update download failed: " + e.getMessage());
            file.delete();
            return null;
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    private void install(File apk) {
        if (destroyed)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed when context is not an Activity, since starting an activity from another context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // file:// URIs are refused from Android 7 on (no FileProvider is declared) and there
            // may be no installer; the APK stays in the cache directory.
            Utils.showToast(context, "安装包已下载：" + apk.getAbsolutePath());
        }
    }

    /**
     * Call from the owner's teardown. Afterwards any response, download result or install attempt
     * is dropped, and nothing clears the flag again.
     */
    public void destory() {
        destroyed = true;
        if (call != null)
            call.cancel();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
