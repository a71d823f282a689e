/*
 * Independent static helpers for the web-app shell: network and device queries, unit conversion,
 * toasts and clipboard, permissions, package lookups, cache cleanup, asset scripts and
 * screenshots. Most helpers return a neutral value ("", 0, false or null) instead of throwing when
 * a service, file or package is unavailable. The one piece of shared mutable state is the
 * timestamp behind filter, guarded by synchronizing on the class.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.commons.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 通用工具方法
 */
public class Utils {

    /**
     * 当前网络类型：0 无网络，1 WIFI，2 2G，3 3G，4 4G，5 其他
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns 0 when there is no active network or it is not yet connected.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                // Among mobile subtypes, GPRS, EDGE, CDMA, 1xRTT and iDEN count as 2G and LTE as
                // 4G. Every other subtype, including ones newer than LTE, falls into 3.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 4;
                    default:
                        return 3;
                }
            default:
                // Any other transport, such as Ethernet or Bluetooth, gives 5.
                return 5;
        }
    }

    /**
     * 是否使用系统 WebView（webType 为 "1" 时使用 X5）
     */
    public static boolean isLocalWebview(Context context) {
        // Any value other than "1", including null, selects the system WebView.
        return !"1".equals(AppConfig.getInstance(context).webViewType);
    }

    /**
     * 透明度字符串（0-255）是否表示半透明，"255" 或无法解析时为 false
     */
    public static boolean isAlpha(String alpha) {
        if (TextUtils.isEmpty(alpha)) {
            return false;
        }
        try {
            int value = Integer.parseInt(alpha.trim());
            // E.g. "128" and "0" are translucent, while "255", "300" and "-1" are not.
            return value >= 0 && value < 255;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 按 750px 宽的设计稿换算成当前屏幕的像素
     */
    public static int realyPx(Context context, int px) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 100 design px on a 1080-px-wide screen gives 100 × 1080 / 750 = 144 px.
        return (int) (px * screenWidth / 750f + 0.5f);
    }

    /**
     * 在主线程弹出短提示，可在任意线程调用
     */
    public static void showToast(final Context context, final String msg) {
        // On the main thread the toast shows at once. On any other thread it is posted to a new
        // main-looper handler, so the call never blocks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 复制文本到系统剪贴板
     */
    public static void clipboardManager(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 双击/重复触发过滤：距上次放行不足 1 秒时返回 true（应跳过）
     */
    private static long lastFilterTime;

    /**
     * The first call passes because lastFilterTime starts at 0. Later calls within 1000 ms of the
     * last call that passed return true without moving the window, e.g. calls at t, t+400 and
     * t+1100 ms give false, true, false.
     */
    public static synchronized boolean filter() {
        long now = System.currentTimeMillis();
        if (now - lastFilterTime < 1000) {
            return true;
        }
        lastFilterTime = now;
        return false;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Compares each running service's fully qualified class name with serviceClass.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service != null && serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static int longVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The int versionCode field, or 0 when the lookup fails; UpDateControl then treats any
            // positive remote version as newer.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String longVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 设备 IMEI，无权限或取不到时返回 ""
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // Without the phone-state permission, getDeviceId throws SecurityException, which is
            // caught below and turned into "".
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 当前连接的 WIFI 名称（系统返回的 SSID，UTF-8 名称带双引号；未连接时为 ""）
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // "<unknown ssid>" is the placeholder the system returns when no SSID is available.
        if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
            return "";
        }
        return info.getSSID();
    }

    /**
     * 设置当前窗口亮度，value 为 0~1（大于 1 时按 0~255 处理）
     */
    public static void setScreenBrightness(Activity activity, String value) {
        float brightness;
        try {
            brightness = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // Values above 1 are read on a 0–255 scale, so "128" becomes about 0.50. The result is
        // then clamped to 0..1, so "-3" gives 0 and "300" gives 1.
        if (brightness > 1) {
            brightness = brightness / 255f;
        }
        if (brightness < 0) {
            brightness = 0;
        }
        if (brightness > 1) {
            brightness = 1;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 系统音量
     */
    public static int getSysAudio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns the stream's current volume index, whose range depends on the device's maximum
        // for that stream.
        return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * 音乐音量
     */
    public static int getMusicVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 文件或目录（递归）的总字节数
     */
    public static long getDirectoryLength(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and such a directory then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectoryLength(child);
            }
        }
        return size;
    }

    /**
     * 清理应用缓存：内部/外部缓存目录及 WebView 缓存
     */
    public static void clearApplicationData(Context context) {
        // Clears the contents but keeps each directory itself, so later writes into them still
        // work.
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
        String dataDir = context.getApplicationInfo().dataDir;
        if (dataDir != null) {
            // Each WebView cache folder under the data directory is cleared if it exists; absent
            // ones are skipped by deleteChildren.
            deleteChildren(new File(dataDir, "app_webview/Cache"));
            deleteChildren(new File(dataDir, "app_webview/Default/Cache"));
            deleteChildren(new File(dataDir, "app_webview/Service Worker/CacheStorage"));
        }
        // The cached ad file is gone with the rest, so its descriptor goes too and the ad is
        // downloaded again next time.
        SPUtils.remove(context, "advName");
        SPUtils.remove(context, "advObject");
    }

    /**
     * Does nothing for null, a plain file or a directory whose listing fails.
     */
    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteFile(child);
        }
    }

    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a non-empty directory. Failures are
            // ignored, so undeletable entries stay behind.
            deleteChildren(file);
        }
        file.delete();
    }

    /**
     * 读取 assets 中的脚本，返回其 Base64 文本（供页面 window.atob 解码）
     */
    public static String injectScriptFile(Context context, String scriptFile) {
        InputStream input = null;
        try {
            input = context.getAssets().open(scriptFile);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // NO_WRAP keeps the Base64 text on one line so it can sit inside a single JavaScript
            // string. A missing asset gives "".
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 本机可处理 http 链接的浏览器
     */
    public static List<ResolveInfo> allBrowser(Context context) {
        // Resolving an ACTION_VIEW intent on a bare http URI lists the activities registered for
        // web links.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * 是否安装了某个应用（遍历已安装包）
     */
    public static boolean isAvilible(Context context, String packageName) {
        // Scans the whole installed-package list; a null packageName matches nothing.
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        if (infos == null) {
            return false;
        }
        for (PackageInfo info : infos) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否安装了某个应用
     */
    public static boolean isPkgInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // The package is absent if this throws NameNotFoundException, which gives the "not
            // installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动其他应用
     */
    public static void awakeOtherApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // null when the package is not installed or has no launcher activity, in which case
        // nothing is started.
        if (intent == null) {
            return;
        }
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 检查权限，未授予时申请
     *
     * @return true 权限未授予（已发起申请），false 已有权限
     */
    public static boolean getUserPermission(Context context, int requestCode, String permission, String label) {
        // A return of true means the caller must wait. For an Activity a request has been started;
        // for any other context only a toast is shown, and no permission result will arrive.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        } else {
            showToast(context, "需要您开启" + label + "权限!");
        }
        return true;
    }

    /**
     * 从本地路径读取图片
     */
    public static Bitmap convertToBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 截取当前视图保存为 PNG
     *
     * @return 图片路径，失败时返回 ""
     */
    public static String saveCurrentImage(ViewGroup view, Activity activity) {
        try {
            // A view that has not been laid out has zero size; createBitmap then throws and the
            // method returns "".
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            File dir = new File(Constants.CACHE_PATH);
            // Falls back to the activity's external cache directory when the configured cache path
            // cannot be created. If that is unavailable too, nothing is saved.
            if (!dir.exists() && !dir.mkdirs()) {
                dir = activity.getExternalCacheDir();
            }
            if (dir == null) {
                return "";
            }
            // A millisecond timestamp in the name keeps successive screenshots from overwriting
            // each other.
            File file = new File(dir, "cutImage_" + System.currentTimeMillis() + ".png");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                // Closed in finally so the stream is released even if compress throws; the outer
                // catch then turns the failure into "".
                fos.close();
            }
            bitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 把应用图标保存为 PNG 供分享使用
     *
     * @return 图片路径，失败时返回 ""
     */
    public static String getLogoImage(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, "share_logo.png");
        // Written once and reused: an existing non-empty file is returned without redrawing the
        // icon.
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        try {
            Drawable icon = ContextCompat.getDrawable(context, context.getApplicationInfo().icon);
            // Drawables without an intrinsic size report -1, so 144 px is used for that side.
            int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 144;
            int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 144;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
