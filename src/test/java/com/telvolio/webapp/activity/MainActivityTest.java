/*
 * Drives MainActivity under Robolectric through its bars, bottom tabs, web pages, back key, update
 * check and floating window. Before each test, setUp resets AppConfig and the default EventBus.
 * Tests change config fields, then start() builds and idles the activity, and page() reaches the
 * current WebFragment's page for the shadow WebView to inspect. Helpers act out input the way the
 * framework would: touch sends a down/up pair, back gives the key to the page before the activity,
 * settle steps the drawer animation, and exitOn keeps System.exit from ending the test JVM.
 * message and button read a CustomDialog by child position.
 */
package com.telvolio.webapp.activity;

import android.app.*;
import android.content.*;
import android.content.res.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.momo.fw.service.FloatMonkService;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        app = RuntimeEnvironment.getApplication();
        // Pages of earlier tests stay registered on the default bus: start a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Test
    public void layoutByAlphaStatusBarAndCopyright() throws Exception {
        // Each pair is {navBarAlpha, tabBarAlpha}. For each bar, whether it overlays the page must
        // match Utils.isAlpha of its string. Each bar's background alpha must equal the number, so
        // {"127","100"} expects 127 and 100.
        for (String[] c : new String[][]{{"255", "255"}, {"127", "255"}, {"255", "127"}, {"127", "100"}}) {
            TestSupport.resetAppConfig();
            AppConfig.getInstance(app).navBarAlpha = c[0];
            AppConfig.getInstance(app).tabBarAlpha = c[1];
            MainActivity main = start();
            View nav = main.findViewById(R.id.navLayout);
            assertEquals(Utils.isAlpha(c[0]), overlays(nav, main));
            assertEquals(Utils.isAlpha(c[1]), overlays(main.tabhostParent, main));
            // These int arguments go to the double overload with a tolerance of 1, so an alpha one
            // away from the configured value still passes.
            assertEquals(Integer.parseInt(c[0]), nav.getBackground().getAlpha(), 1);
            assertEquals(Integer.parseInt(c[1]), tab(main, 0).getBackground().getAlpha(), 1);
            assertEquals(ContextCompat.getColor(app, R.color.StatusBarColor), ((ColorDrawable) main.barHeight.getBackground()).getColor());
            TextView copyright = (TextView) main.findViewById(R.id.copyright);
            assertEquals(app.getString(R.string.copyrightTitle), copyright.getText().toString());
            copyright.performClick();
            assertEquals(app.getString(R.string.copyrightUrl), shadowOf(main).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void navBarTitleAndButtonsRunTheirFunctions() {
        MainActivity main = start();
        assertEquals("首页", main.title.getText().toString());
        assertEquals(View.VISIBLE, main.share.getVisibility());
        assertEquals(View.VISIBLE, main.mLeftMenu.getVisibility());
        assertEquals(R.mipmap.nav_right_btn, shadowOf(main.share.getDrawable()).getCreatedFromResId());
        // Before the page's first start the buttons run the configured functions.
        LocalBrowser page = page(main);
        main.share.performClick();
        idle();
        // The share button acts through JavaScript evaluated in the page. The idle() before this
        // check runs anything the click posted.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window.webToNavite.onWebShareInfo("));
        main.mLeftMenu.performClick();
        // The drawer opens with a scroller. settle advances the clock and drives the scroll step
        // by step until isDrawerOpen can report true.
        settle(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.id_drawerLayout)).isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void navFunctionsThreeToEight() {
        MainActivity main = start();
        WebFragment fragment = (WebFragment) main.getCurrentFragment();
        LocalBrowser page = page(main);
        // Functions are chosen by string code. Code 3 must clear the page cache. Codes 6, 5 and 7
        // together must give exactly one go-back, one go-forward and one reload. Code 8 must show
        // the exit question dialog.
        fragment.getFunction("3");
        idle();
        assertTrue(shadowOf(page).wasClearCacheCalled());
        // Two history entries give the page an earlier entry to go back to.
        shadowOf(page).pushEntryToHistory(page.getUrl());
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:8090/tab2.html");
        fragment.getFunction("6");
        fragment.getFunction("5");
        fragment.getFunction("7");
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        fragment.getFunction("8");
        assertEquals("确定退出吗？", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void navBarHiddenOnControlAndPageTitleWithoutTabTitle() {
        // With controlHidenNavBar "0" and an empty first-tab title, the bar must stay hidden even
        // after a load, and the page's own title must go into main.title.
        AppConfig.getInstance(app).controlHidenNavBar = "0";
        AppConfig.getInstance(app).layoutConfig.getBottomConfig().getItems().get(0).setTitle("");
        MainActivity main = start();
        assertEquals(View.GONE, main.findViewById(R.id.navLayout).getVisibility());
        LocalBrowser page = page(main);
        // load calls the page's WebViewClient and WebChromeClient directly, to act out a started
        // load that reaches 100 percent.
        load(page);
        assertEquals(View.GONE, main.findViewById(R.id.navLayout).getVisibility());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Page title");
        assertEquals("Page title", main.title.getText().toString());
    }

    @Test
    public void bottomTabsFromTheLayoutConfig() {
        MainActivity main = start();
        // The default layout_config is expected to give three tabs with the first selected. The
        // bar height must be realyPx(110). Title text must be #666666 normally and #1E88E5 when
        // selected.
        assertEquals(3, main.mTabHost.getTabWidget().getTabCount());
        assertEquals(0, main.mTabHost.getCurrentTab());
        assertEquals(Utils.realyPx(main, 110), main.mTabHost.getLayoutParams().height);
        TextView title = (TextView) tab(main, 0).findViewById(R.id.tab_title);
        assertEquals("首页", title.getText().toString());
        ColorStateList colors = title.getTextColors();
        assertEquals(0xFF666666, colors.getDefaultColor());
        assertEquals(0xFF1E88E5, colors.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(View.GONE, tab(main, 1).findViewById(R.id.tab_title).getVisibility());
        assertEquals("清缓存", ((TextView) tab(main, 2).findViewById(R.id.tab_title)).getText().toString());

        // Tab 2 runs a function instead of switching tabs: the current tab stays 0 and the first
        // page's cache is cleared.
        touch(tab(main, 2));
        assertEquals(0, main.mTabHost.getCurrentTab());
        assertTrue(shadowOf(page(main)).wasClearCacheCalled());
    }

    @Test
    public void httpTabRetappedReloadsItsPageOnlyAfterLeavingIt() {
        MainActivity main = start();
        LocalBrowser page = page(main);
        // After the first touch the last loaded URL is still mainUrl. Once the history moves to
        // another entry, the same touch loads the tab's own URL, tab1.html, and the tab stays
        // selected.
        touch(tab(main, 0));
        assertEquals(app.getString(R.string.mainUrl), shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:8090/other.html");
        touch(tab(main, 0));
        assertEquals("http://127.0.0.1:8090/tab1.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(0, main.mTabHost.getCurrentTab());
    }

    @Test
    public void leavingATabKeepsItsPageAndEventsActOnTheCurrentTabsPageOnly() {
        MainActivity main = start();
        LocalBrowser first = page(main);
        shadowOf(first).pushEntryToHistory("http://127.0.0.1:8090/other.html");
        // Switching to tab 1 creates a second page and leaves the first as it was. The first
        // page's last load stays mainUrl, even though its history moved on.
        touch(tab(main, 1));
        assertEquals(1, main.mTabHost.getCurrentTab());
        assertEquals(app.getString(R.string.mainUrl), shadowOf(first).getLastLoadedUrl());
        LocalBrowser second = page(main);
        assertNotSame(first, second);
        // The "reload" event must reach only the current tab's page, although the first page still
        // exists.
        EventBus.getDefault().post("reload");
        assertEquals(0, shadowOf(first).getReloadInvocations());
        assertEquals(1, shadowOf(second).getReloadInvocations());
    }

    @Test
    public void subMenuScriptItemsAndOtherCodes() throws Exception {
        // Every item uses style 3 and one template slot. The four tabs become a plain URL,
        // function 10 with a two-entry submenu, a tel: URL, and function 11. With this config the
        // bar must be 45dp high and no tab may show its icon.
        String item = "<bottomItem><style>3</style><iconNormal>i</iconNormal><iconPress>i</iconPress>%s</bottomItem>";
        AppConfig.getInstance(withLayout("<layoutConfig><bottomConfig><textNormalColor>#666666</textNormalColor>"
                + "<textPressColor>#1E88E5</textPressColor>" + String.format(item, "<url>http://h/a</url>")
                + String.format(item, "<btnFunction>10</btnFunction><bottomMenu><name>B1</name><url>http://h/b1</url>"
                + "</bottomMenu><bottomMenu><name>B2</name><url>http://h/b2</url></bottomMenu>")
                + String.format(item, "<url>tel:10086</url>") + String.format(item, "<btnFunction>11</btnFunction>")
                + "</bottomConfig></layoutConfig>"));
        MainActivity main = start();
        LocalBrowser page = page(main);
        assertEquals(Utils.dip2px(main, 45), main.mTabHost.getLayoutParams().height);
        for (int i = 0; i < 4; i++)
            assertEquals(View.GONE, tab(main, i).findViewById(R.id.ivTabIcon).getVisibility());

        // Function 10 opens a PopupWindow and keeps tab 0 selected. Child 2 of the popup's content
        // must be entry B2. Tapping it closes the popup and loads its URL in the current page.
        touch(tab(main, 1));
        assertEquals(0, main.mTabHost.getCurrentTab());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView b2 = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(2);
        assertEquals("B2", b2.getText().toString());
        b2.performClick();
        assertFalse(popup.isShowing());
        assertEquals("http://h/b2", shadowOf(page).getLastLoadedUrl());

        touch(tab(main, 2));
        // A URL that is not http is evaluated in the page with a javascript: prefix, so tel:10086
        // becomes javascript:tel:10086.
        assertEquals("javascript:tel:10086", shadowOf(page).getLastEvaluatedJavascript());
        touch(tab(main, 3));
        // With function 11 the touch does switch the selection to tab 3.
        assertEquals(3, main.mTabHost.getCurrentTab());
    }

    @Test
    public void backStepsThroughThePageThenAsksBeforeExiting() {
        MainActivity main = start();
        LocalBrowser page = page(main);
        shadowOf(page).pushEntryToHistory(page.getUrl());
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:8090/tab2.html");
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:8090/tab3.html");
        // With three history entries, the first back goes back once inside the page and shows no
        // dialog.
        back(main, page);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // js_orientation is stored so the test can check that confirming the exit clears it to an
        // empty string.
        SPUtils.put(main, "js_orientation", "2");
        shadowOf(page).setCanGoBack(false);
        // With nothing left to go back to, the first back shows neither a dialog nor a toast. Only
        // the second back shows the exit dialog.
        back(main, page);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        back(main, page);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗？", message(dialog));
        assertTrue(dialog.isShowing());
        // Button 2 is the ok button. exitOn wraps the click in case the exit path calls
        // System.exit.
        exitOn(button(dialog, 2)::performClick);
        assertEquals("", SPUtils.get(main, "js_orientation", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backRulesForHintAndX5() throws Exception {
        // exitType "1" replaces the dialog with a toast: the first back shows the hint, and the
        // second finishes the activity without any dialog.
        AppConfig.getInstance(app).exitType = "1";
        MainActivity main = start();
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        exitOn(main::onBackPressed);
        assertTrue(main.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        TestSupport.resetAppConfig();
        // webViewType "1" makes the fragment use its X5 browser. Here its view is a WebView, and
        // back goes back inside it once it reports canGoBack.
        AppConfig.getInstance(app).webViewType = "1";
        main = start();
        WebView x5 = (WebView) ((WebFragment) main.getCurrentFragment()).getX5Browser().getView();
        shadowOf(x5).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(x5).getGoBackInvocations());
    }

    @Test
    public void updateCheckOffersANewerVersionAndDownloadsIt() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            // The mock server answers in queue order. The first start gets versionCode 1, the
            // second gets versionCode 2, and the download gets a four-byte body. The update's url
            // points back at the same server.
            String update = "{\"versionCode\":%d,\"versionName\":\"1.1\",\"url\":\"" + server.url("/app.apk") + "\"}";
            server.enqueue(new MockResponse().setBody(String.format(update, 1)));
            server.enqueue(new MockResponse().setBody(String.format(update, 2)));
            server.enqueue(new MockResponse().setBody("PK\3\4"));
            // The update check goes to the host of the first tab's URL, so pointing that URL at
            // the server routes /api/update there.
            AppConfig.getInstance(app).layoutConfig.getBottomConfig().getItems().get(0).setUrl(server.url("/tab1.html").toString());
            start();
            assertEquals("/api/update", server.takeRequest().getPath());
            // The answer arrives asynchronously. About half a second of sleeping and idling lets
            // it land before the test asserts that versionCode 1 brings no dialog.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                idle();
            }
            assertNull(ShadowDialog.getLatestDialog());

            MainActivity main = start();
            // versionCode 2 must bring a CustomDialog naming versionName 1.1, and waitFor polls
            // until that dialog appears.
            Dialog dialog = waitFor(main, null);
            assertEquals("发现新版本 1.1，是否更新？", message(dialog));
            button(dialog, 2).performClick();
            idle();
            // Accepting asks for storage permission with request code 120.
            assertEquals(120, shadowOf(main).getLastRequestedPermission().requestCode);
            // Discards the intent started alongside the request, so that waitFor later finds only
            // the install intent.
            shadowOf(main).getNextStartedActivity();
            shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // Granting the permission in the shadow and calling onRequestPermissionsResult by hand
            // acts out the user's answer, which starts the download.
            main.onRequestPermissionsResult(120, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
            Intent install = waitFor(main, Intent.class);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file the install intent points to must hold exactly the four bytes the server
            // sent.
            assertEquals(4, new File(install.getData().getPath()).length());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void updateCheckWithoutAFirstTabUrlAsksAtTheMainUrl() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            // With no first-tab URL, the check falls back to the mainUrl string. The Resources
            // swapped in before setup point that string at the mock server.
            AppConfig.getInstance(app).layoutConfig.getBottomConfig().getItems().get(0).setUrl(null);
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
            Resources r = app.getResources();
            ReflectionHelpers.setField(c.get(), "mResources", new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.mainUrl ? server.url("/index.html").toString() : super.getString(id);
                }
            });
            c.setup();
            // takeRequest returns null after 10 seconds with no request, and getPath then fails
            // the test.
            RecordedRequest request = server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals("/api/update", request.getPath());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void floatingWindowShownWhileTheServiceRunsAndStoppedOnDestroy() {
        // After the service is created, the window manager's views are searched, and the last
        // ImageView found is taken as its floating view. It is hidden so that the activity can be
        // seen making it visible.
        Robolectric.buildService(FloatMonkService.class).create();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, FloatMonkService.class);
        // The running-service list is faked with one entry for FloatMonkService, so MainActivity
        // can find the service running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View floatView = null;
        for (View v : windows.getViews())
            if (v instanceof ImageView) floatView = v;
        floatView.setVisibility(View.GONE);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // Destroying the activity must stop that same service.
        main.pause().stop().destroy();
        assertEquals(info.service, shadowOf(main.get()).getNextStoppedService().getComponent());
    }

    /**
     * Takes a new activity through setup's create-to-visible lifecycle, then runs pending
     * main-looper work so the fragment and its page are ready on return.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void load(LocalBrowser page) {
        shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
    }

    private static LocalBrowser page(MainActivity main) {
        return ((WebFragment) main.getCurrentFragment()).getLocalBrowser();
    }

    /**
     * Twenty 50 ms steps advance one second of clock. computeScroll is called at every step
     * because no drawing happens to drive the drawer's scroller.
     */
    private static void settle(MainActivity main) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.findViewById(R.id.id_drawerLayout).computeScroll();
        }
    }

    private static View tab(MainActivity main, int i) {
        return main.mTabHost.getTabWidget().getChildTabViewAt(i);
    }

    private static void touch(View v) {
        // A DOWN then an UP at the same point is read as a tap by the view's own touch handling.
        // idle then runs whatever the tap posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Whether v lies over the page area instead of beside it. */
    private static boolean overlays(View v, MainActivity main) {
        // Walks up from realtabcontent's parent and returns false if v's parent is on that chain,
        // meaning v sits beside the page. Any other v counts as overlaying it.
        for (ViewParent p = main.findViewById(R.id.realtabcontent).getParent(); p != null; p = p.getParent())
            if (p == v.getParent()) return false;
        return true;
    }

    /** The back key: the focused page takes it first (the shadow WebView refuses focus), then the activity. */
    private static void back(MainActivity main, LocalBrowser page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.onBackPressed();
        idle();
    }

    private static ViewGroup content(Dialog dialog) {
        // The dialog's own layout is the first child of the window's content frame. message reads
        // that layout's child 0, and button reads inside its child 2.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String message(Dialog dialog) {
        return ((TextView) content(dialog).getChildAt(0)).getText().toString();
    }

    /** A CustomDialog button: 0 cancel, 2 ok. */
    private static View button(Dialog dialog, int index) {
        return ((ViewGroup) content(dialog).getChildAt(2)).getChildAt(index);
    }

    /** Runs the action with System.exit turned into an exception. */
    @SuppressWarnings("removal")
    private static void exitOn(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // checkPermission is overridden to allow everything, because the default SecurityManager
        // would refuse calls made by the test and Robolectric while it is installed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit before the JVM halts. The catch below swallows
                // the exception, and finally puts back the old manager even if the action throws
                // something else.
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T waitFor(MainActivity main, Class<T> type) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so about five seconds. A null type waits for a
        // CustomDialog, and any other type waits for the next started Intent. Each poll consumes
        // one started intent, and other dialogs or nulls are skipped.
        for (int i = 0; i < 100; i++) {
            idle();
            Object found = type == null ? ShadowDialog.getLatestDialog() : shadowOf(main).getNextStartedActivity();
            if (found instanceof CustomDialog || found instanceof Intent) return (T) found;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** A context whose layout_config is the given XML (no whitespace between tags). */
    private Context withLayout(String xml) {
        // TestSupport.withSettings gets a map from resource id to value, here the XML for
        // layout_config. The returned context is passed to AppConfig.getInstance so the config is
        // built from it.
        return TestSupport.withSettings(app, Collections.<Integer, Object>singletonMap(R.xml.layout_config, xml));
    }
}
