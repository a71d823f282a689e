/*
 * Places a 48dp copy of the app icon in an overlay window on the right edge, vertically centred,
 * for as long as the service lives. It also registers itself with FloatActionController so other
 * code can call showFloat. onCreate adds the view and records in added whether that worked, and
 * onDestroy unregisters first and removes the view only when it was added. Without overlay
 * permission the service still runs and registers, but shows nothing.
 */
package com.momo.fw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.momo.fw.FloatActionController;

/**
 * Holds a small floating view (the app icon) over other windows while the service runs.
 */
public class FloatMonkService extends Service {

    private WindowManager windowManager;
    private ImageView floatView;
    /**
     * True only while floatView is attached to the window manager; it guards removeView, which
     * would fail for a view that was never added.
     */
    private boolean added;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        floatView = new ImageView(this);
        floatView.setImageResource(getApplicationInfo().icon);

        // 48 density-independent pixels; at a density of 3.0 this gives a 144 px square.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE lets key input go to the window underneath, so the icon never takes
        // focus from the app in front.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        try {
            windowManager.addView(floatView, params);
            added = true;
        } catch (RuntimeException e) {
            // No overlay permission: the service runs without a visible view.
            Log.w("FloatMonkService", "cannot add floating view", e);
        }
        FloatActionController.getInstance().setService(this);
    }

    public void showFloat() {
        // Only changes visibility; when adding the view failed in onCreate, nothing appears.
        floatView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Unregistering comes first so the controller stops forwarding show() to an instance whose
        // view is about to be removed.
        FloatActionController.getInstance().setService(null);
        if (added) {
            windowManager.removeView(floatView);
            added = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
