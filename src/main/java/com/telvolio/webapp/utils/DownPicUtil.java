/*
 * Downloads images to files, each call on a fresh background thread, and reports results on the
 * main thread through one shared main-looper handler. Sources may be http(s) URLs or inline data:
 * URIs carrying Base64. download writes either kind to dir/fileName and returns the absolute path
 * or null. Single downloads answer through getDownPath and batches through onDownPath, so
 * listeners implement both and must not be null. File names are the current time plus an extension
 * guessed from the URL.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片下载：在子线程下载，结果在主线程回调（失败时路径为 null）
 */
public class DownPicUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 下载图片到系统图片目录
     */
    public static void downPic(Context context, final String url, final DownFinishListener listener) {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        final String fileName = System.currentTimeMillis() + getExtension(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                postPath(listener, download(url, dir, fileName));
            }
        }).start();
    }

    /**
     * 下载图片到 dir/fileName
     */
    public static void downPic(final String url, final String dir, final String fileName, final DownFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postPath(listener, download(url, new File(dir), fileName));
            }
        }).start();
    }

    /**
     * 依次下载多张图片到 dir，回调下载成功的路径列表
     */
    public static void loadPics(final String[] urls, final String dir, final DownFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<>();
                long time = System.currentTimeMillis();
                for (int i = 0; i < urls.length; i++) {
                    // All files in one batch share one timestamp, and the index suffix keeps their
                    // names apart, e.g. time_0.jpg and time_1.png.
                    String path = download(urls[i], new File(dir), time + "_" + i + getExtension(urls[i]));
                    // Failed downloads are dropped, so the list can be shorter than urls and its
                    // positions need not match the input indexes. If every download fails, the
                    // list is empty.
                    if (path != null) {
                        paths.add(path);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownPath(paths);
                    }
                });
            }
        }).start();
    }

    private static void postPath(final DownFinishListener listener, final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getDownPath(path);
            }
        });
    }

    /**
     * @return 保存后的绝对路径，失败时返回 null
     */
    private static String download(String url, File dir, String fileName) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        // The directory is created on demand. If it is missing and cannot be created, the download
        // gives up before any file is opened.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        OutputStream out = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            out = new FileOutputStream(file);
            if (url.startsWith("data:")) {
                // 页面中的 base64 图片：data:image/png;base64,xxxx
                int comma = url.indexOf(',');
                // Only the text after the first comma is decoded as Base64; the media type before
                // it matters only to getExtension.
                out.write(Base64.decode(url.substring(comma + 1), Base64.DEFAULT));
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // Any status other than 200 is treated as a failure and ends in the catch block.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                in = conn.getInputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // The stream is closed before the partial file is deleted, then nulled so finally does
            // not close it again. The caller gets null, never a path to a truncated file.
            close(out);
            out = null;
            file.delete();
            return null;
        } finally {
            close(out);
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Matches substrings anywhere in the lower-cased URL, testing PNG before GIF. A URL containing
     * ".png" anywhere gives ".png", "data:image/gif;..." gives ".gif", and anything else,
     * including null, ".jpeg" or ".webp", gives ".jpg".
     */
    private static String getExtension(String url) {
        if (url == null) {
            return ".jpg";
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("data:image/png") || lower.contains(".png")) {
            return ".png";
        }
        if (lower.startsWith("data:image/gif") || lower.contains(".gif")) {
            return ".gif";
        }
        return ".jpg";
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Callbacks, always invoked on the main thread: one path (null on failure) for single
     * downloads, or the list of successful paths for a batch.
     */
    public interface DownFinishListener {
        void getDownPath(String path);

        void onDownPath(List<String> filesPath);
    }
}
