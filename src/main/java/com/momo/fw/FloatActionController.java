package com.momo.fw;

import android.content.Context;
import android.content.Intent;

import com.momo.fw.service.FloatMonkService;

/**
 * Controls the floating window held by FloatMonkService.
 */
public class FloatActionController {

    private static final FloatActionController INSTANCE = new FloatActionController();

    /**
     * Null whenever FloatMonkService is not running: the service sets it in onCreate and clears it
     * in onDestroy.
     */
    private FloatMonkService service;

    private FloatActionController() {
    }

    public static FloatActionController getInstance() {
        return INSTANCE;
    }

    /** Called by the service when it starts and stops. */
    public void setService(FloatMonkService service) {
        this.service = service;
    }

    /** Shows the floating view if the service is running. */
    public void show() {
        // Does nothing before the service starts or after it stops.
        if (service != null) {
            service.showFloat();
        }
    }

    public void stopMonkServer(Context context) {
        context.stopService(new Intent(context, FloatMonkService.class));
    }
}
