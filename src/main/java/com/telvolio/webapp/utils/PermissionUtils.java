/*
 * Gets the external-storage write permission for an activity in one call and records in
 * SharedPreferences whether it has been requested before. The answer is synchronous only when the
 * permission is already granted. Otherwise a request or a settings prompt starts on the UI thread,
 * and the caller must wait for onRequestPermissionsResult or onActivityResult with the given
 * codes.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * 运行时权限处理
 */
public class PermissionUtils {
    /**
     * Preference key set to "1" on the first request, so later calls can tell "never asked" from
     * "denied for good".
     */
    private static final String STORAGE_KEY = "permission_storage_key";

    /**
     * 检查存储权限。已授予返回 true；否则申请（requestCode），若用户已拒绝且不再询问，
     * 弹框引导去设置页（startActivityForResult 的 settingCode），均返回 false。
     */
    public static boolean permissionStorageHandle(final Activity activity, final int requestCode, final int settingCode) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        final String asked = (String) SPUtils.get(activity, STORAGE_KEY, "");
        // Bridge calls this from the JavaScript thread; dialogs and requests need the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after a "don't ask again" denial. The stored flag tells these apart, so the
                // settings dialog appears only in the second case.
                if (!TextUtils.isEmpty(asked) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    new AlertDialog.Builder(activity)
                            .setMessage("需要您开启存储权限!")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                    activity.startActivityForResult(intent, settingCode);
                                }
                            })
                            .create()
                            .show();
                } else {
                    if (TextUtils.isEmpty(asked)) {
                        SPUtils.put(activity, STORAGE_KEY, "1");
                    }
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            }
        });
        // Also returned while the request or dialog is still pending, so false means "not yet",
        // not "refused".
        return false;
    }
}
