/*
 * Newest released app version: a numeric code, a display name and the download address of the
 * package.
 */
package com.telvolio.webapp.modes;

/**
 * Latest app version: {"versionCode":2,"versionName":"1.1","url":"http://.../app.apk"}.
 */
public class UpdateMode {

    private int versionCode;

    private String versionName;

    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }
}
