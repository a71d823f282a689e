/*
 * Tests whether SplashActivity starts CacheClearService, and whether that service empties the
 * cache once its content passes cacheLimitSize megabytes. Each test writes a file under
 * cache/pages, launches the splash, picks the service Intent out of the started services, and runs
 * it through Robolectric's IntentService controller.
 */
package com.telvolio.webapp.service;

import android.app.Application;
import android.content.Intent;

import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.app.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheClearServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        app = RuntimeEnvironment.getApplication();
        // A limit of 1 MB, as CacheLimitSize "1" would give.
        AppConfig.getInstance(app).cacheLimitSize = 1;
    }

    /** Starts the splash and returns the cache clearing it started, or null. */
    private Intent clearingStartedBySplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent;
        // Drains the queue of started services, skipping any other service, and returns null once
        // none is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(CacheClearService.class.getName()))
                return intent;
        }
        return null;
    }

    private File cached(String name, int size) throws Exception {
        File dir = new File(app.getCacheDir(), "pages");
        dir.mkdirs();
        File file = new File(dir, name);
        // Writes size zero bytes, so only the file's length counts.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void splashClearsTheCacheWhenPastTheLimit() throws Exception {
        // One byte over the 1 MB limit: 1024 * 1024 + 1 = 1048577 bytes.
        File big = cached("big", 1024 * 1024 + 1);
        Robolectric.buildIntentService(CacheClearService.class, clearingStartedBySplash()).create().handleIntent();
        assertFalse(big.exists());
        // The whole cache directory ends up empty, including the pages folder itself.
        assertEquals(0, app.getCacheDir().list().length);
    }

    @Test
    public void belowTheLimitOrWithAutoClearingOffTheCacheStays() throws Exception {
        // 512 KB is half the limit, so nothing is removed.
        File small = cached("small", 512 * 1024);
        Robolectric.buildIntentService(CacheClearService.class, clearingStartedBySplash()).create().handleIntent();
        assertTrue(small.exists());

        AppConfig.getInstance(app).isAutoClearCache = false;
        // With automatic clearing off, the splash starts no clearing service at all.
        assertNull(clearingStartedBySplash());
    }
}
