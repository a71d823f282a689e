package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Intent;

import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.utils.SPUtils;

import java.io.File;

/**
 * Empties the app's cache directories (internal and external) when together they exceed
 * AppConfig.cacheLimitSize MB.
 */
public class CacheClearService extends IntentService {

    public CacheClearService() {
        super("CacheClearService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File cacheDir = getCacheDir();
        File externalCacheDir = getExternalCacheDir();
        // MB to bytes; a limit of 50 gives 52,428,800 bytes.
        long limit = AppConfig.getInstance(getApplicationContext()).cacheLimitSize * 1024L * 1024L;
        // At or under the limit nothing is removed; over it both caches are emptied, not trimmed.
        if (sizeOf(cacheDir) + sizeOf(externalCacheDir) <= limit)
            return;
        deleteContents(cacheDir);
        deleteContents(externalCacheDir);
        // The cached ad file is gone with the rest, so the descriptor is dropped too and the ad
        // is downloaded again next time.
        SPUtils.remove(this, "advName");
        SPUtils.remove(this, "advObject");
    }

    private static long sizeOf(File file) {
        // A null or missing directory counts as 0, since external storage may be unavailable.
        if (file == null || !file.exists())
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        // listFiles returns null on an I/O error, and the directory then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null)
            return;
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            // Emptied first because File.delete fails on a non-empty directory.
            if (child.isDirectory())
                deleteContents(child);
            // Failed deletes are ignored; the cache roots themselves are kept.
            child.delete();
        }
    }
}
