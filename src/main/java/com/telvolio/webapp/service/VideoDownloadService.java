/*
 * Downloads an ad video on the IntentService worker thread, which handles one request at a time.
 * startDownloadVideo packs the url and file name into an intent. onHandleIntent picks the target
 * file, checks that it lies inside the cache directory, streams the response body into it, and on
 * success stores the file's absolute path under "advName". A rejected name or an I/O failure
 * removes both "advName" and "advObject" instead.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video ad into the external cache directory (internal cache as fallback) and saves
 * its path under "advName"; a failed download drops "advName" and "advObject".
 */
public class VideoDownloadService extends IntentService {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_NAME = "name";

    public VideoDownloadService() {
        super("VideoDownloadService");
    }

    /**
     * @param name file name in the cache directory; empty uses the last path segment of url
     */
    public static void startDownloadVideo(Context context, String url, String name) {
        Intent intent = new Intent(context, VideoDownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAME, name);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        String downloadUrl = intent.getStringExtra(EXTRA_URL);
        String name = intent.getStringExtra(EXTRA_NAME);
        // Example: a url ending in /media/ad.mp4 with no name given saves as ad.mp4.
        if (TextUtils.isEmpty(name))
            name = Uri.parse(downloadUrl).getLastPathSegment();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used then.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, name);
        // The name comes from the server, so the target must stay inside the cache directory.
        if (!isInDir(dir, file)) {
            SPUtils.remove(this, "advName");
            SPUtils.remove(this, "advObject");
            return;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // A read that waits ten seconds with no data throws an IOException and takes the
            // failure path below.
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            // A non-200 status becomes an IOException, so it gets the same cleanup as a network
            // error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            byte[] buff = new byte[1024 * 8];
            int len;
            while ((len = is.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            fos.flush();
            // The path is saved only after the whole body has been written and flushed.
            SPUtils.put(this, "advName", file.getAbsolutePath());
        } catch (IOException e) {
            L.e("VideoDownloadService: " + e.getMessage());
            SPUtils.remove(this, "advName");
            SPUtils.remove(this, "advObject");
            // Deletes the partial file. If the failure came before the file was opened, the file
            // may not exist and delete just returns false.
            file.delete();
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

    /**
     * Resolves both paths canonically, which removes .. segments and symlinks, then requires the
     * file path to start with the directory path plus a separator. Example: dir /cache with name
     * ../x resolves to /x and fails. The separator also keeps /cache2/x from passing for /cache.
     */
    private static boolean isInDir(File dir, File file) {
        try {
            String prefix = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
