// Stand-in for the Tencent location SDK (not served): hands requests on to the platform LocationManager.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    /** This stand-in's own return codes of requestLocationUpdates. */
    public static final int ERROR_OK = 0;
    public static final int ERROR_NO_PROVIDER = 1;
    public static final int ERROR_PERMISSION = 2;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static TencentLocationManager sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> mListeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        // One instance per application (a test host starts a new application per test).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TencentLocationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Requests GPS and network updates at the request's interval on the main looper; the newest
     * last known fix, if any, is delivered right away (posted). A listener already registered is
     * replaced.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        // Callbacks arrive on the main looper whichever thread calls this, unlike the Tencent SDK,
        // which uses the calling thread's looper.
        final LocationListener bridge = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(wrap(location), ERROR_OK, "ok");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Status names are the platform provider names gps and network, where the Tencent
                // SDK reports gps, wifi and cell.
                listener.onStatusUpdate(provider, status, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, "disabled");
            }
        };
        Location last = null;
        boolean requested = false;
        try {
            for (String provider : PROVIDERS) {
                if (!mLocationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0, bridge,
                        Looper.getMainLooper());
                requested = true;
                Location known = mLocationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            mLocationManager.removeUpdates(bridge);
            return ERROR_PERMISSION;
        }
        if (!requested) {
            return ERROR_NO_PROVIDER;
        }
        mListeners.put(listener, bridge);
        if (last != null) {
            final Location fix = last;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the listener was removed in the meantime.
                    if (mListeners.get(listener) == bridge) {
                        bridge.onLocationChanged(fix);
                    }
                }
            });
        }
        return ERROR_OK;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener bridge = mListeners.remove(listener);
        if (bridge != null) {
            mLocationManager.removeUpdates(bridge);
        }
    }

    /**
     * Only latitude and longitude reach the listener, while the Tencent SDK's fixes also carry
     * accuracy, provider, time and, by request level, address details.
     */
    private static TencentLocation wrap(final Location location) {
        return new TencentLocation() {
            @Override
            public double getLatitude() {
                return location.getLatitude();
            }

            @Override
            public double getLongitude() {
                return location.getLongitude();
            }
        };
    }
}
