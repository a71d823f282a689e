// Stand-in for the Tencent location SDK (not served): update interval and detail level of a request.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long mInterval = 10000;
    /** Detail level (geo, name, admin area, POI); platform fixes carry coordinates only. */
    private int mRequestLevel;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        mRequestLevel = requestLevel;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }
}
