/*
 * Parameterized Robolectric tests that run each case twice, with webViewType "0" and "1". Each
 * launches MainActivity and takes the first tab's WebFragment and its WebView, which is the local
 * browser or the X5 browser's view. Page life is played by calling the WebViewClient and
 * WebChromeClient the fragment registered on that WebView, and the bridge registered as
 * "local_telvolio_obj". The tests then check dialogs, toasts, started intents and the calls logged
 * by the RecordingWebView shadow. Resource values are overridden per test through set(), and
 * idle() runs posted main-looper work before each assert.
 */
package com.telvolio.webapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.AppLauncher;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.ClearCacheDialog;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.telvolio.webapp.TestSupport.waitFor;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab's web page for the system WebView ("0") and X5 ("1"), its page life played on the clients it registered. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = WebFragmentTest.RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebFragmentTest {
    /**
     * Local URLs used as page, image and link values; tests pass them to clients, hit results and
     * bridge calls.
     */
    static final String PAGE = "http://127.0.0.1:8090/index.html";
    static final String IMG = "http://127.0.0.1:8090/a.png";
    static final String LINK = "http://127.0.0.1:8090/link.html";

    /** Keeps every URL and script given to a WebView; answers requestFocusNodeHref as the engine does. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so the log is shared by every WebView; setUp clears it for each test. It
         * interleaves loaded URLs, evaluated scripts and "clearCache" markers in call order.
         */
        static final List<String> LOADED = new ArrayList<>();
        /**
         * Static and null until a test sets it; requestFocusNodeHref hands it back under the "url"
         * key.
         */
        static String href;

        @Implementation
        protected void loadUrl(String url) {
            LOADED.add(url);
            // Calling super keeps ShadowWebView's own bookkeeping, such as getLastLoadedUrl,
            // working.
            super.loadUrl(url);
        }

        @Implementation
        protected void evaluateJavascript(String js, ValueCallback<String> callback) {
            LOADED.add(js);
            super.evaluateJavascript(js, callback);
        }

        @Implementation
        protected void clearCache(boolean includeDiskFiles) {
            LOADED.add("clearCache");
            super.clearCache(includeDiskFiles);
        }

        @Implementation
        protected void requestFocusNodeHref(Message msg) {
            msg.getData().putString("url", href);
            // "src" comes from the hit-test result set by hit(). sendToTarget queues the message
            // on its handler, so the caller must idle the looper before the reply is seen.
            msg.getData().putString("src", getHitTestResult().getExtra());
            msg.sendToTarget();
        }
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "webType {0}")
    public static List<Object[]> webTypes() {
        // Each row is one parameter set and becomes webType.
        return Arrays.asList(new Object[][]{{"0"}, {"1"}});
    }

    @ParameterizedRobolectricTestRunner.Parameter
    public String webType;
    /**
     * Maps a resource id to its overriding value; an empty map means the resource wrapper is not
     * yet installed on the activity.
     */
    private final Map<Integer, Object> settings = new HashMap<>();
    private Application app;
    private MainActivity main;
    private WebFragment page;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        field(EventBus.class, "defaultInstance").set(null, null);
        // These statics are global, so each test sets them again rather than inheriting another
        // test's values.
        Constants.QRCODE_TYPE = 1;
        Constants.controlQRCodeResult = "0";
        RecordingWebView.LOADED.clear();
        app = RuntimeEnvironment.getApplication();
        // This is set before AppLauncher.launch(), so the launched fragment sees the webType of
        // this run.
        AppConfig.getInstance(app).webViewType = webType;
        main = AppLauncher.launch();
        idle();
        page = (WebFragment) main.getCurrentFragment();
        // In the X5 run getLocalBrowser() is null and the X5 browser's view is cast to WebView, so
        // both runs drive an android WebView under the shadow.
        web = page.getLocalBrowser() != null ? page.getLocalBrowser() : (WebView) page.getX5Browser().getView();
        set(R.bool.is_timeout, false);
    }

    @Test
    public void loadingDialogThenTimeoutWithReloadThenFinishInjectsTheScripts() throws Exception {
        set(R.bool.is_timeout, true);
        // The private delay is cut to 1 so the timeout dialog appears within waitFor. The tests
        // treat the value as seconds.
        field(WebFragment.class, "loadingTime_70").set(page, 1);
        client().onPageStarted(web, PAGE, null);
        // The loading dialog is shown when the page starts.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadDialog && loading.isShowing());
        waitFor(() -> shown("数据加载失败") != null);
        shown("重新加载").performClick();
        // The reload button in the timeout dialog reloads the WebView once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Progress 100 followed by onPageFinished closes the loading dialog and injects scripts.
        // LOADED holds both loadUrl and evaluateJavascript strings, so toString().contains finds
        // each script whichever path it took.
        chrome().onProgressChanged(web, 100);
        client().onPageFinished(web, PAGE);
        idle();
        assertFalse(loading.isShowing());
        for (String script : new String[]{Utils.injectScriptFile(app, "bridge.js"), Utils.injectScriptFile(app, "plz.js"),
                "readImageUrl(objs[i].src)", "openImage(this.src)", "getDescription(descFunction())", "getCharset(charsetFunction())"}) {
            assertTrue(script, RecordingWebView.LOADED.toString().contains(script));
        }
        // The bridge stores the page description, and it takes the charset out of a content type:
        // "text/html; charset=gbk" gives "gbk".
        bridge().getDescription("A page");
        bridge().getCharset("text/html; charset=gbk");
        assertEquals("A page", AppConfig.getInstance(app).description);
        assertEquals("gbk", AppConfig.getInstance(app).charset);
    }

    @Test
    public void timeoutCountsFromTheLatestPageStartAndEndsWithThePage() throws Exception {
        set(R.bool.is_timeout, true);
        field(WebFragment.class, "loadingTime_70").set(page, 3);
        client().onPageStarted(web, PAGE, null);
        // With a delay of 3, starts at 0 ms and 2200 ms put the check at 3700 ms. No failure
        // dialog there shows the timer restarted at the second start; it then fires about 3 s
        // after that start.
        Thread.sleep(2200);
        client().onPageStarted(web, PAGE, null);
        Thread.sleep(1500);
        idle();
        assertNull(shown("数据加载失败"));
        waitFor(() -> shown("数据加载失败") != null);

        field(WebFragment.class, "loadingTime_70").set(page, 1);
        client().onPageStarted(web, PAGE, null);
        // The fragment is removed before its 1-unit timer runs out, and 2500 ms later no failure
        // dialog appears.
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        Thread.sleep(2500);
        idle();
        assertNull(shown("数据加载失败"));
    }

    @Test
    public void pageStartHidesTheBarsShowsTheProgressBarOrSaysOffline() throws Exception {
        AppConfig config = AppConfig.getInstance(app);
        // Progress type "0" shows a ProgressBar and no dialog, and the "0" values for the two hide
        // flags make a page start hide both bars.
        config.progressType = "0";
        config.controlHidenNavBar = "0";
        config.controlHidenTabBar = "0";
        client().onPageStarted(web, PAGE, null);
        chrome().onProgressChanged(web, 40);
        // One second of fake time lets posted visibility changes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GONE, main.mNavigateLayout.getVisibility());
        assertEquals(GONE, main.tabhostParent.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        ProgressBar bar = (ProgressBar) view(R.id.webProgress);
        assertEquals(VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());

        // Offline, a page start shows the no-network toast and leaves the nav bar as the test set
        // it.
        offline();
        main.mNavigateLayout.setVisibility(VISIBLE);
        client().onPageStarted(web, PAGE, null);
        idle();
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        assertEquals(VISIBLE, main.mNavigateLayout.getVisibility());
    }

    @Test
    public void loadErrorPageReloadsAndPullAndRetapReload() throws Exception {
        // -7 is WebViewClient.ERROR_TIMEOUT; later -2 is ERROR_HOST_LOOKUP. The code and its cause
        // choose the two texts.
        client().onReceivedError(web, -7, "timeout", PAGE);
        idle();
        View error = view(R.id.reload);
        // The error layout is the reload button's parent, and it replaces the browser.
        assertEquals(VISIBLE, ((View) error.getParent()).getVisibility());
        assertEquals(GONE, page.getBrowser().getVisibility());
        assertEquals("错误代码: -7", text(R.id.errorCode));
        assertEquals("网络连接超时", text(R.id.error));
        error.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // The pull reloads as well, so the count reaches 2.
        pull();
        assertEquals(2, shadowOf(web).getReloadInvocations());
        client().onPageStarted(web, PAGE, null);
        client().onPageFinished(web, PAGE);
        idle();
        // After the page finishes, the first child of the pull header shows the refresh-done text.
        assertEquals("刷新完成", ((TextView) ((ViewGroup) view(R.id.header)).getChildAt(0)).getText().toString());

        // The current history entry is a page other than the tab's own, so retapping the tab loads
        // tab1.html.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8090/other.html");
        retap();
        assertEquals("http://127.0.0.1:8090/tab1.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void errorTextByCauseAFinishedPageHidesItRetapOnTheOriginalPageStays() throws Exception {
        client().onReceivedError(web, -2, "host", PAGE);
        assertEquals("连接错误", text(R.id.error));
        client().onPageStarted(web, PAGE, null);
        client().onPageFinished(web, PAGE);
        client().onPageStarted(web, PAGE, null);
        client().onPageFinished(web, PAGE);
        idle();
        // Two full start/finish rounds after the error leave the error layout gone and the browser
        // visible.
        assertEquals(GONE, ((View) view(R.id.error).getParent()).getVisibility());
        assertEquals(VISIBLE, page.getBrowser().getVisibility());

        shadowOf(web).pushEntryToHistory(PAGE);
        String last = shadowOf(web).getLastLoadedUrl();
        retap();
        // When the current entry is the original page, a retap loads nothing new.
        assertEquals(last, shadowOf(web).getLastLoadedUrl());

        offline();
        client().onReceivedError(web, -7, "timeout", PAGE);
        // Offline, the same -7 error shows the network-error text instead of the timeout text.
        assertEquals("网络错误", text(R.id.error));
        pull();
        idle();
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        // Offline, the pull gives the no-network toast and no reload.
        assertEquals(0, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void httpAndFileLoadInPlaceOtherSchemesOpenAnApp() throws Exception {
        // False lets the WebView load http and file URLs itself.
        assertFalse(client().shouldOverrideUrlLoading(web, "http://127.0.0.1:8090/a.html"));
        assertFalse(client().shouldOverrideUrlLoading(web, "file:///android_asset/a.html"));
        // A file page reads no other origin, and an https page loads no http content.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The fake app has an activity for weixin links, so the override can start it with the
        // full URL as data.
        install("com.tencent.mm", "weixin");
        assertTrue(client().shouldOverrideUrlLoading(web, "weixin://dl/scan"));
        assertEquals(Uri.parse("weixin://dl/scan"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void payAppsNeedIsPayAndExternalAppsNeedIsIntentExternal() throws Exception {
        install("com.tencent.mm", "weixin");
        set(R.bool.is_pay, false);
        // With is_pay false, a weixin URL is still taken from the WebView but starts nothing. The
        // mqq URL also starts nothing.
        assertTrue(client().shouldOverrideUrlLoading(web, "weixin://dl/scan"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(client().shouldOverrideUrlLoading(web, "mqq://im/chat"));
        assertNull(shadowOf(main).getNextStartedActivity());

        set(R.bool.isIntentExternal, false);
        // With isIntentExternal also false, a third-party scheme gives the not-enabled toast
        // instead.
        client().shouldOverrideUrlLoading(web, "mqq://im/chat");
        idle();
        assertEquals("您没有开通打开第三方软件的功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappingAPageImageOpensTheViewerAtThatImage() throws Exception {
        client().onPageFinished(web, PAGE);
        // readImageUrl keeps URLs in call order and accepts LINK too, so the list is [LINK, IMG].
        bridge().readImageUrl(LINK);
        bridge().readImageUrl(IMG);
        hit(WebView.HitTestResult.IMAGE_TYPE, IMG);
        bridge().openImage(IMG);
        idle();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(LINK, IMG), viewer.getBundleExtra("bundle").getStringArrayList("list_image"));
        // The index is IMG's position in that list, 1.
        assertEquals(1, viewer.getBundleExtra("bundle").getInt("index"));
    }

    @Test
    public void longPressOnAnImageOffersItsOptionsAndCopiesItsUrl() throws Exception {
        // An IMAGE_TYPE hit shows the three image options and hides the linked-image block.
        hit(WebView.HitTestResult.IMAGE_TYPE, IMG);
        longPress();
        for (int id : new int[]{R.id.saveImage, R.id.copyImageUrl, R.id.qrCode}) {
            assertEquals(VISIBLE, sheet(id).getVisibility());
        }
        assertEquals(GONE, sheet(R.id.srcImageLayout).getVisibility());
        sheet(R.id.copyImageUrl).performClick();
        assertEquals(IMG, clipboard());
        // Copying the image URL also closes the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void longPressOnLinksOffersTheLinkOptionsOnlyWhenAllowed() throws Exception {
        hit(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        longPress();
        // A plain link hides the type1 group, and "open in browser" starts a VIEW intent with the
        // link.
        assertEquals(GONE, sheet(R.id.type1).getVisibility());
        sheet(R.id.openBrowser).performClick();
        assertEquals(Uri.parse(LINK), shadowOf(main).getNextStartedActivity().getData());

        // For an image inside a link, the link comes from requestFocusNodeHref, so href is set
        // here for the shadow to return.
        RecordingWebView.href = LINK;
        hit(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, IMG);
        longPress();
        assertEquals(VISIBLE, sheet(R.id.type1).getVisibility());
        assertEquals(VISIBLE, sheet(R.id.srcImageLayout).getVisibility());
        sheet(R.id.copyUrl).performClick();
        assertEquals(LINK, clipboard());

        // With longClickCopyUrl off, the copy-link row is hidden, and tapping it anyway only shows
        // a toast.
        AppConfig.getInstance(app).longClickCopyUrl = false;
        longPress();
        assertEquals(GONE, sheet(R.id.copyUrl).getVisibility());
        sheet(R.id.copyUrl).performClick();
        assertEquals("您还没有开启此功能", ShadowToast.getTextOfLatestToast());

        set(R.bool.isLongClick, true);
        Dialog before = ShadowDialog.getLatestDialog();
        // With isLongClick on, the listener consumes the press and shows no new sheet.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveImageAsksForStorageThenPutsTheImageInTheGallery() throws Exception {
        String image = qrImage(LINK);
        hit(WebView.HitTestResult.IMAGE_TYPE, image);
        longPress();
        sheet(R.id.saveImage).performClick();
        // Without storage permission, saving asks for it with request code 121 and saves nothing.
        assertEquals(121, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress();
        sheet(R.id.saveImage).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String path = ShadowToast.getTextOfLatestToast().substring("图片路径：".length());
        // substring(22) drops the 22-character "data:image/png;base64," prefix, so the saved file
        // must hold exactly the decoded PNG bytes.
        assertTrue(Arrays.equals(Base64.decode(image.substring(22), Base64.DEFAULT), Files.readAllBytes(new File(path).toPath())));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Uri.parse("file://" + path), sent.get(sent.size() - 1).getData());

        // Port 1 on the loopback address is used as an image URL that cannot be downloaded.
        hit(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:1/none.png");
        longPress();
        // Clearing toasts first makes waitFor wait for the failure toast rather than the earlier
        // path toast.
        ShadowToast.reset();
        sheet(R.id.saveImage).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrCodeInALongPressedImageIsLoadedOrShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        hit(WebView.HitTestResult.IMAGE_TYPE, qrImage(LINK));
        longPress();
        sheet(R.id.qrCode).performClick();
        // A QR code holding an http URL is loaded in the page.
        waitFor(() -> LINK.equals(shadowOf(web).getLastLoadedUrl()));

        hit(WebView.HitTestResult.IMAGE_TYPE, qrImage("hello"));
        longPress();
        sheet(R.id.qrCode).performClick();
        // A QR code holding plain text is shown in a dialog.
        waitFor(() -> shown("hello") != null);

        // With is_pay on, a pay link opens the app that handles it.
        install("com.tencent.mm", "weixin");
        hit(WebView.HitTestResult.IMAGE_TYPE, qrImage("weixin://wxpay/bizpayurl?pr=abc"));
        longPress();
        sheet(R.id.qrCode).performClick();
        Intent[] open = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it.
        waitFor(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Uri.parse("weixin://wxpay/bizpayurl?pr=abc"), open[0].getData());
    }

    @Test
    public void slidingHidesAndShowsTheBarsUnlessThePageHidTheNavBar() throws Exception {
        // -200 moves the finger up, which sets touchHide; +200 clears it.
        slide(-200);
        assertTrue(main.touchHide);
        slide(200);
        assertFalse(main.touchHide);
        bridge().controllNavigateLayout("0");
        idle();
        // After the bridge call with "0", sliding up no longer sets touchHide.
        slide(-200);
        assertFalse(main.touchHide);
    }

    @Test
    public void otherBrowserListOpensThePageInThePickedBrowser() throws Exception {
        // Twenty fake browsers handle http, enough to scroll the list. dynamicRightNavigation "4"
        // makes the share button open the browser list.
        for (int i = 0; i < 20; i++) install("com.example.browser" + i, "http");
        main.dynamicRightNavigation = "4";
        main.share.performClick();
        idle();
        Dialog list = ((BrowserListDialog) main.getSupportFragmentManager().findFragmentByTag("browserListDialog")).getDialog();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvBrowerList);
        list.findViewById(R.id.btnOk).performClick();
        // OK with no row picked only shows a toast.
        assertEquals("请选择浏览器", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(0).performClick();
        // Another pick once the first row has scrolled out of sight.
        rows.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the scroll, this is the last row in view.
        View last = rows.getChildAt(rows.getChildCount() - 1);
        last.performClick();
        list.findViewById(R.id.btnOk).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse(PAGE), open.getData());
        // The browser's link activity, not its launcher.
        assertEquals("com.example.browser9.Main", open.getComponent().getClassName());
        assertFalse(list.isShowing());
    }

    @Test
    public void appointedBrowserOpensOrSaysNotInstalled() throws Exception {
        install("com.android.chrome", "http");
        // Each case is {appoint_browser value, expected toast}. "1" asks for a browser that is not
        // installed and toasts, while "0" and "3" open the link in the installed Chrome.
        String[][] cases = {{"1", "您没有安装UC浏览器"}, {"0", null}, {"3", null}};
        for (String[] c : cases) {
            set(R.string.appoint_browser, c[0]);
            page.onAwakeOtherBrowser(LINK);
            idle();
            if (c[1] != null) {
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            } else {
                Intent open = shadowOf(main).getNextStartedActivity();
                assertEquals(Uri.parse(LINK), open.getData());
                assertEquals("com.android.chrome", open.getComponent().getPackageName());
            }
        }
        // Each case took its own started activity, so nothing extra was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void clearCacheFromFunction3LeftMenuEventAndBridge() throws Exception {
        final ListView menu = (ListView) main.findViewById(R.id.listView);
        // Four routes to the same cache clear: the share button with dynamicRightNavigation "3",
        // left-menu row 3, a "clearCache" EventBus post and the bridge call.
        Runnable[] triggers = {
                () -> { main.dynamicRightNavigation = "3"; main.share.performClick(); },
                () -> menu.performItemClick(null, 3, 3),
                () -> EventBus.getDefault().post("clearCache"),
                () -> bridge().cleanCache()};
        for (Runnable trigger : triggers) {
            // A new cache file and ad pref in each round show that each trigger deletes them.
            File junk = new File(app.getCacheDir(), "junk");
            assertTrue(junk.createNewFile());
            SPUtils.put(app, "advName", "ad1.png");
            RecordingWebView.LOADED.clear();
            trigger.run();
            idle();
            Dialog clearing = ShadowDialog.getLatestDialog();
            assertTrue(clearing instanceof ClearCacheDialog && clearing.isShowing());
            // Exactly one clearCache call and nothing else reached the WebView.
            assertEquals("[clearCache]", RecordingWebView.LOADED.toString());
            assertFalse(junk.exists());
            assertEquals("", SPUtils.get(app, "advName", ""));
            // The clearing dialog closes within one second of fake time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(clearing.isShowing());
        }
        set(R.bool.is_clear_cache, false);
        // With is_clear_cache off, the function shows a toast and opens no dialog; the last dialog
        // from the loop stays closed.
        page.getFunction("3");
        idle();
        assertEquals("您没有开通此功能哦", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void function1AsksForTheCameraScansAndLoadsTheLink() throws Exception {
        main.dynamicRightNavigation = "1";
        main.share.performClick();
        // The camera is asked for with code 110. After grant(), the scan starts with request code
        // 1000, and its "data" result is loaded in the page.
        assertEquals(110, shadowOf(main).getLastRequestedPermission().requestCode);
        grant(110, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1000, scan.requestCode);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", LINK));
        idle();
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scanTextIsShownThePageScanGoesToItsCallbackADeniedCameraGoesToSettings() throws Exception {
        page.getFunction("1");
        // Two scan requests without the camera permission lead to the dialog asking for it. Its
        // positive button starts a screen for result with code 1100.
        page.getFunction("1");
        idle();
        assertTrue(shown("需要您开启相机权限!") != null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1100, scan.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Returning from that screen with the camera now granted starts the scan, and a plain text
        // result is shown in a dialog.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        idle();
        scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "hello"));
        idle();
        assertTrue(shown("hello") != null);

        bridge().qrcoder("0", "onScan");
        scan = shadowOf(main).getNextStartedActivityForResult();
        // A bridge scan carries its JavaScript callback name in the intent.
        assertEquals("onScan", scan.intent.getStringExtra("callback"));
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", "say \"hi\"").putExtra("callback", "onScan"));
        idle();
        // The result is quoted and its quotes escaped, so say "hi" reaches the page as onScan("say
        // \"hi\"").
        assertEquals("javascript:onScan(\"say \\\"hi\\\"\")", shadowOf(web).getLastLoadedUrl());

        // A cancelled page scan leaves the next menu scan a plain one.
        bridge().qrcoder("0", "onScan");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        page.getFunction("1");
        scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "hello again"));
        idle();
        assertTrue(shown("hello again") != null);
    }

    @Test
    public void fileChooserGeolocationAndFullScreenVideo() throws Exception {
        final Uri[][] chosen = {null};
        // The chooser's result Uri goes back to the page as a one-element array.
        chrome().onShowFileChooser(web, value -> chosen[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(Arrays.asList(file), Arrays.asList(chosen[0]));

        final Boolean[] allowed = {null};
        chrome().onGeolocationPermissionsShowPrompt(PAGE, (origin, allow, retain) -> allowed[0] = allow);
        assertNull(allowed[0]);
        // The geolocation callback waits while permission is asked with code 131, then hears allow
        // once it is granted.
        assertEquals(131, shadowOf(main).getLastRequestedPermission().requestCode);
        grant(131, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(allowed[0]);
        // Not granted and the prompt dismissed (the platform dismisses a second request while
        // one is open): the page hears so instead of waiting.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome().onGeolocationPermissionsShowPrompt(PAGE, (origin, allow, retain) -> allowed[0] = allow);
        idle();
        assertFalse(allowed[0]);

        View video = new View(main);
        ViewGroup full = (ViewGroup) main.findViewById(R.id.frameLayout);
        // The video view goes into frameLayout and the nav bar hides. Hiding it hides frameLayout
        // and shows the nav bar again.
        chrome().onShowCustomView(video, () -> { });
        assertEquals(video, full.getChildAt(0));
        assertEquals(GONE, main.mNavigateLayout.getVisibility());
        chrome().onHideCustomView();
        assertEquals(GONE, full.getVisibility());
        assertEquals(VISIBLE, main.mNavigateLayout.getVisibility());
    }

    private void hit(int type, String extra) {
        // The hit result is read by the long-press handling and by requestFocusNodeHref in the
        // shadow.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
    }

    /** Long-presses the page: the view system hands the press to the listener the page registered. */
    private void longPress() {
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        // Idling runs the posted work, including the sheet and the focus-href message.
        idle();
    }

    private View sheet(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private String clipboard() {
        // Reads the text of the first item of the primary clip.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void grant(int requestCode, String permission) {
        shadowOf(app).grantPermissions(permission);
        // Both grants the permission in the app and delivers the result to the activity, so later
        // permission checks also see it granted.
        main.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** An app that opens the scheme's links and has a launcher activity. */
    private void install(String pkg, String scheme) {
        // Two activities per app: .Main takes VIEW/BROWSABLE links of the scheme, and .Launcher is
        // the MAIN/LAUNCHER entry. install("com.android.chrome", "http") makes
        // com.android.chrome.Main handle http links.
        ComponentName linkActivity = new ComponentName(pkg, pkg + ".Main"), launcherActivity = new ComponentName(pkg, pkg + ".Launcher");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(linkActivity);
        pm.addActivityIfNotPresent(launcherActivity);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW), launcher = new IntentFilter(Intent.ACTION_MAIN);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme(scheme);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(linkActivity, view);
        pm.addIntentFilterForActivity(launcherActivity, launcher);
    }

    /** A PNG of a QR code for the text, as a data: URI. */
    private static String qrImage(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Index i walks rows: x = i % 200, y = i / 200, so i = 201 is pixel (1, 1).
        for (int i = 0; i < 200 * 200; i++) {
            b.setPixel(i % 200, i / 200, m.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 on one line, so the prefix is exactly 22 characters.
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    private Bridge bridge() {
        // The bridge is found under the name the page registered it with.
        return (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
    }

    private View view(int id) {
        return page.getRootView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void offline() {
        // A null active network makes the app read as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Overrides a setting of the running activity, as a build with another resource value would. */
    private void set(int id, Object value) throws Exception {
        // On the first call of each test, the activity's resources are replaced by a wrapper built
        // over this map. This call's put and all later ones reach the wrapper only through that
        // same map.
        if (settings.isEmpty()) {
            field(ContextThemeWrapper.class, "mResources").set(main, TestSupport.withSettings(main, settings).getResources());
        }
        settings.put(id, value);
    }

    /** Pulls the page down well past the header and lets go. */
    private void pull() {
        View layout = view(R.id.refreshLayout);
        // Down at y = 10, then moves every 20 px up to 450, then release: 440 px of pull.
        for (int y = 10; y <= 450; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** Drags a finger up (negative) or down the page. */
    private void slide(int dy) {
        View browser = page.getBrowser();
        // One move of dy between down and up, all at x = 100 from y = 400.
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
        idle();
    }

    /** Touches the selected tab again. */
    private void retap() {
        // The view of the selected tab, touched near its corner.
        View tab = main.mTabHost.getTabWidget().getChildTabViewAt(main.mTabHost.getCurrentTab());
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** The view of the latest dialog showing the text. */
    private static View shown(String text) {
        // Returns null when no view in the latest dialog has the text.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static View find(View root, String text) {
        // Depth-first in child order; the first exact full-text match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // setAccessible lets tests read and set private fields; static fields are set with a null
        // target.
        f.setAccessible(true);
        return f;
    }
}
