/*
 * Robolectric tests of the ad-host block list. The splash screen starts UpdateFilterIpService, and
 * the test runs that service against a local StubBackend on port 8090. The service stores the list
 * version under SPUtils key "filter_vno" and the hosts in MainApplication.ipDao. The tests then
 * check that the request interceptor of both browser types answers listed hosts with an empty
 * response. runFilterUpdateFromSplash must run after any pageView it is compared with, because the
 * first test builds the local WebView before the update to show that an existing view picks up the
 * new list.
 */
package com.telvolio.webapp.service;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.telvolio.backend.StubBackend;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.db.model.IpModel;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateFilterIpServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // This runs before each test because pageView writes webViewType into the shared AppConfig
        // instance, and that value would otherwise carry into the next test.
        TestSupport.resetAppConfig();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the splash and runs the filter update it started, against the stub backend. */
    private Intent runFilterUpdateFromSplash() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent;
        // The empty loop pops started services one at a time until it reaches the
        // UpdateFilterIpService intent. If the splash never started it, getNextStartedService
        // returns null and getComponent throws, so the test fails here instead of spinning.
        while (!(intent = shadowOf(app).getNextStartedService()).getComponent().getClassName()
                .equals(UpdateFilterIpService.class.getName())) {
        }
        // The backend runs only while the service handles its intent. Stopping it in finally frees
        // port 8090 even when handleIntent throws, so the next test can start it again.
        StubBackend backend = StubBackend.start(8090);
        try {
            // handleIntent runs the service's work synchronously on the test thread, so its
            // results are in the database and preferences once this returns.
            Robolectric.buildIntentService(UpdateFilterIpService.class, intent).create().handleIntent();
        } finally {
            backend.stop();
        }
        return intent;
    }

    /** The system WebView of the current tab of MainActivity on the given browser. */
    private WebView pageView(String webType) {
        AppConfig.getInstance(app).webViewType = webType;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs anything MainActivity posted to the main thread during setup before the current
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebFragment page = (WebFragment) main.getCurrentFragment();
        // "1" selects the view of the X5 browser; any other value selects the local browser.
        return "1".equals(webType) ? (WebView) page.getX5Browser().getView() : page.getLocalBrowser();
    }

    private static WebResourceResponse request(WebView view, final String url) {
        // The client the system WebView got, called as it is for each of the page's requests.
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void splashUpdatesTheHostListAndBothBrowsersBlockListedHosts() throws Exception {
        WebView local = pageView("0");
        // No update has run yet, so the ad host is not intercepted.
        assertNull(request(local, "http://ads.example.com/banner.js"));

        // With no stored version, the splash sends "0" as the "vno" extra.
        assertEquals("0", runFilterUpdateFromSplash().getStringExtra("vno"));
        // After the update, the version "2" from the stub backend is stored, and the three hosts
        // it returned are in the table.
        assertEquals("2", SPUtils.get(app, "filter_vno", ""));
        assertEquals(3, MainApplication.ipDao.loadAll().size());

        for (WebView view : new WebView[]{local, pageView("1")}) {
            // The host is written in mixed case here and is still blocked, so matching ignores
            // case.
            WebResourceResponse blocked = request(view, "http://Ads.Example.com/banner.js");
            assertNotNull(blocked);
            // A blocked request gets a response with no body rather than the real resource.
            assertNull(blocked.getData());
            // The backend's own host is not on the list and loads normally.
            assertNull(request(view, "http://127.0.0.1:8090/tab1.html"));
        }
    }

    @Test
    public void storedVersionIsSentAndAnUnchangedListIsKept() throws Exception {
        // Stored version "2" and a single hand-inserted host simulate an earlier update.
        SPUtils.put(app, "filter_vno", "2");
        MainApplication.ipDao.insertInTx(Collections.singletonList(new IpModel(null, "kept.example.com")));
        // The stored version is sent as "vno". The answer for that version leaves the existing
        // row, the row count and the stored version unchanged.
        assertEquals("2", runFilterUpdateFromSplash().getStringExtra("vno"));
        assertEquals(1, MainApplication.ipDao.loadAll().size());
        assertEquals("kept.example.com", MainApplication.ipDao.loadAll().get(0).getIp());
        assertEquals("2", SPUtils.get(app, "filter_vno", ""));
    }
}
