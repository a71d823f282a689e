/*
 * Tests DownloadAdveService. It fetches an ad descriptor, keeps it serialized under "advObject",
 * and keeps the saved file's path under "advName" through SPUtils. serve() answers /api/adve with
 * the current adve text, echoes the path back for /ad.* while counting those requests, and returns
 * 404 for all else. download() starts the service, runs its Intent by hand, then polls, because
 * the fetch completes on another thread. The tests cover name changes, failures, code "0" and
 * video ads, which go on to VideoDownloadService.
 */
package com.telvolio.webapp.service;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.telvolio.backend.StubBackend;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.telvolio.webapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdveServiceTest {

    private static final String AD = "{\"code\":\"200\",\"datas\":{\"ad_pic\":\"http://127.0.0.1:8090/%s\",\"ad_name\":\"%s\","
            + "\"ad_url\":\"http://127.0.0.1:8090/ad.html\",\"is_video\":%d,\"ad_delay_time\":2000}}";

    private static String ad(String pic, String name, int isVideo) {
        return String.format(AD, pic, name, isVideo);
    }

    private Application app;
    private MockWebServer server;
    /**
     * Read and updated on the server's dispatcher thread, hence volatile.
     */
    private volatile String adve;
    private volatile int imageRequests;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        app = RuntimeEnvironment.getApplication();
        // The service saves ads under the external cache dir, which needs mounted external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that call serve() create a server.
        if (server != null)
            server.shutdown();
    }

    private Intent startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName()))
                return intent;
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** The backend on 8090: the descriptor `adve`, ad.png/ad.mp4, 404 otherwise. */
    private void serve() throws Exception {
        // Keeps MockWebServer's per-request logging out of the test output.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/api/adve"))
                    return new MockResponse().setBody(adve);
                if (!path.startsWith("/ad."))
                    return new MockResponse().setResponseCode(404);
                imageRequests++;
                return new MockResponse().setBody(path);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8090);
    }

    /** Runs the ad download as the splash starts it, until `done`. */
    private void download(String descriptor, Callable<Boolean> done) throws Exception {
        adve = descriptor;
        // Snapshot, so the wait needs a request from this run and cannot be met by earlier stored
        // state alone.
        int requests = server.getRequestCount();
        DownloadAdveService.startDownloadAdve(app);
        Robolectric.buildIntentService(DownloadAdveService.class, startedService(DownloadAdveService.class)).create().handleIntent();
        waitFor(() -> server.getRequestCount() > requests && done.call());
        // The third download's condition is always true, so this pause gives the service time to
        // finish before imageRequests is checked.
        Thread.sleep(300);
    }

    private String stored(String key) {
        return (String) SPUtils.get(app, key, "");
    }

    private String storedAdName() throws Exception {
        // Deserializes the stored descriptor and returns its ad_name.
        return ((AdveMode) ObjectSerializer.deserialize(stored("advObject"))).getDatas().getAd_name();
    }

    @Test
    public void splashStartsAdDownloadThatStoresDescriptorAndImage() throws Exception {
        // StubBackend serves files from stubs/backend; the saved image must match
        // stubs/backend/ad.png byte for byte.
        StubBackend backend = StubBackend.start(8090);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Robolectric.buildIntentService(DownloadAdveService.class, startedService(DownloadAdveService.class)).create().handleIntent();
            // The image is named after ad_name, so "ad1" becomes ad1.png.
            File image = new File(app.getExternalCacheDir(), "ad1.png");
            waitFor(() -> image.getAbsolutePath().equals(stored("advName")));
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/ad.png")), Files.readAllBytes(image.toPath()));
            assertEquals("ad1", storedAdName());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void newAdNameReplacesTheOldImageAndAnUnchangedOneDownloadsNothing() throws Exception {
        serve();
        File old = new File(app.getExternalCacheDir(), "old.png");
        download(ad("ad.png", "old", 0), () -> old.getAbsolutePath().equals(stored("advName")));

        File image = new File(app.getExternalCacheDir(), "ad2.png");
        // A new name downloads ad2.png and deletes old.png, which the first run stored.
        download(ad("ad.png", "ad2", 0), () -> image.getAbsolutePath().equals(stored("advName")));
        assertEquals("ad2", storedAdName());
        assertFalse(old.exists());

        download(ad("ad.png", "ad2", 0), () -> true);
        // The third run keeps the name ad2, so it fetches no image; two image requests in total.
        assertEquals(2, imageRequests);
    }

    @Test
    public void codeZeroAndAFailedDownloadDropTheStoredAd() throws Exception {
        serve();
        download(ad("ad.png", "ad1", 0), () -> !"".equals(stored("advName")));
        // Code "0" clears advObject, but advName stays set.
        download("{\"code\":\"0\"}", () -> "".equals(stored("advObject")));

        assertFalse("".equals(stored("advName")));

        // The 404 for missing.png clears both keys and leaves no ad3.png behind.
        download(ad("missing.png", "ad3", 0), () -> "".equals(stored("advName")));
        assertEquals("", stored("advObject"));
        assertFalse(new File(app.getExternalCacheDir(), "ad3.png").exists());
    }

    @Test
    public void videoAdGoesToVideoDownloadService() throws Exception {
        serve();
        // With is_video 1 the descriptor is stored and VideoDownloadService is started; its Intent
        // is run here by hand.
        download(ad("ad.mp4", "v1", 1), () -> !"".equals(stored("advObject")));
        Intent video = startedService(VideoDownloadService.class);
        Robolectric.buildIntentService(VideoDownloadService.class, video).create().handleIntent();
        File file = new File(app.getExternalCacheDir(), "ad.mp4");
        // The video is saved under its URL's file name, ad.mp4, not under ad_name v1; the file
        // holds the echoed path "/ad.mp4".
        assertEquals(file.getAbsolutePath(), stored("advName"));
        assertEquals("/ad.mp4", new String(Files.readAllBytes(file.toPath())));
    }
}
