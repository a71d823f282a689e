/*
 * Tests the share panel and the page's share calls in a Robolectric MainActivity, against a
 * MockWebServer that answers paths containing "missing" with 404 and every other path with the PNG
 * bytes. Each test reads the panel's labels from the ShareDialog's RecyclerView. It reads what
 * would reach a platform by reflecting on the title, content, imageUrl and targetUrl fields of the
 * ShareManage singleton. setUp resets AppConfig and clears the singletons before
 * AppLauncher.launch, so the new activity starts from empty state. The helpers idle the main
 * looper before reading dialogs or toasts, because share work is posted to it.
 */
package com.telvolio.webapp.manage;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.AppLauncher;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.dialog.ShareDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.OverrideUrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static com.telvolio.webapp.TestSupport.waitFor;
import static com.telvolio.webapp.TestSupport.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share panel (nav function 0) and share from the page (bridge, http://local/share). */
@RunWith(RobolectricTestRunner.class)
public class ShareManageTest {
    /**
     * Body served for every image request; the downloaded file's length is compared with
     * PNG.length.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", Base64.DEFAULT);
    /**
     * Started in setUp and shut down in tearDown; tests build image URLs with server.url.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity main;
    private WebFragment page;
    private LocalBrowser web;
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        // Tests change flags such as isShare and isShareByPlatform, so the config is reset to keep
        // them from reaching the next test.
        TestSupport.resetAppConfig();
        // Singletons that would otherwise keep an earlier test's activity.
        clear(ShareManage.class, "mInstance", "mIWeiboShareAPI");
        clear(LocalBroadcastManager.class, "mInstance");
        clear(EventBus.class, "defaultInstance");
        // Static callback holder, cleared so that a callback set by an earlier test cannot fire
        // here.
        OverrideUrlUtils.qqShareCB = null;
        // Routing example: /missing.png gets a 404, while /a.png or /2.jpg gets the PNG body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().contains("missing") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Buffer().write(PNG));
            }
        });
        server.start();
        main = AppLauncher.launch();
        // Runs posted work so the first fragment is attached before getCurrentFragment is called.
        idle();
        page = (WebFragment) main.getCurrentFragment();
        web = page.getLocalBrowser();
        // The object the page reaches under this name; tests call its methods directly, as page
        // script would.
        bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void navShareReadsThePageShareInfoIntoThePanelAndEachPlatformShares() throws Exception {
        // Simulates a page load that starts and reaches 100% before the share button is pressed.
        shadowOf(web).getWebViewClient().onPageStarted(web, page.getUrl(), null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        main.share.performClick();
        idle();
        // Pressing share injects script that reads the page by class name; the next lines answer
        // as the page would, through onWebShareInfo.
        assertTrue(js().contains("getElementsByClassName('BSLTitle')"));
        WebJsToNative toNative = (WebJsToNative) shadowOf(web).getJavascriptInterface("webToNavite");
        toNative.onWebShareInfo("Page title", "Page text", "http://127.0.0.1:1/a.png");
        assertEquals(Arrays.asList("发送给朋友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制当前链接"), labels());
        // The info carries no link, so the fourth value is the page's own URL.
        assertEquals(Arrays.asList("Page title", "Page text", "http://127.0.0.1:1/a.png", page.getUrl()), shared());

        tap("复制当前链接");
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page.getUrl(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link also closes the panel, so each later tap must first reopen it.
        assertFalse(panel().isShowing());
        String[][] taps = {{"QQ好友", "QQ分享"}, {"QQ空间", "QQ空间分享"}, {"新浪微博", "微博分享"},
                {"发送给朋友", "微信分享"}, {"微信朋友圈", "朋友圈分享"}};
        // Each pair is a panel label and the toast its tap must show. Sending the info again
        // reopens the panel, which labels() checks before the tap.
        for (String[] t : taps) {
            toNative.onWebShareInfo("Page title", "Page text", "http://127.0.0.1:1/a.png");
            labels();
            tap(t[0]);
            assertTrue(t[1], ShadowToast.showedToast(t[1]));
        }
        // The QQ and Weibo stand-ins answer as a phone without those apps.
        assertTrue(ShadowToast.showedToast("分享失败"));
    }

    @Test
    public void panelShowsOnlyConfiguredPlatformsAndSaysWhenOffOrOffline() throws Exception {
        // No share info on the page: the page's own link and the app logo are shared.
        ((WebJsToNative) shadowOf(web).getJavascriptInterface("webToNavite")).onWebShareInfo("", "", "");
        labels();
        // With an empty image, the image falls back to a file ending in share_logo.png.
        assertTrue(shared().get(2).endsWith("share_logo.png"));
        assertEquals(page.getUrl(), shared().get(3));

        ShareItem item = new ShareItem("T", "C", "", "http://127.0.0.1:1/t", "");
        // Blanking the QQ app id and the Sina key leaves only the first two entries and the
        // copy-link entry.
        OverrideUrlUtils.share(settings(R.string.QQ_APP_ID, "", R.string.SINA_APP_KEY, ""), item, 0);
        assertEquals(Arrays.asList("发送给朋友", "微信朋友圈", "复制当前链接"), labels());
        // Blanking the WX secret removes the first two entries instead.
        OverrideUrlUtils.share(settings(R.string.WX_AppSecret, ""), item, 0);
        assertEquals(Arrays.asList("QQ好友", "QQ空间", "新浪微博", "复制当前链接"), labels());
        OverrideUrlUtils.share(settings(R.bool.is_share, false), item, 0);
        assertEquals("你没有开通分享功能哦!", toast());
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sharing shows the offline toast instead of the panel.
        shadowOf(net).setActiveNetworkInfo(null);
        OverrideUrlUtils.share(main, item, 0);
        assertEquals("请链接网络！", toast());
    }

    @Test
    public void pageShareOpensThePanelOrGoesStraightToThePlatform() throws Exception {
        // JSON with no platform opens the panel with these four values.
        bridge.share("{\"title\":\"T\",\"content\":\"C\",\"imageurl\":\"http://127.0.0.1:1/p.png\",\"targetUrl\":\"http://127.0.0.1:1/t\"}");
        labels();
        assertEquals(Arrays.asList("T", "C", "http://127.0.0.1:1/p.png", "http://127.0.0.1:1/t"), shared());
        // With a platform, sharing skips the panel; the failure comes back as the toast plus a
        // call to callbackMethod with '0'.
        bridge.share("{\"title\":\"T\",\"content\":\"C\",\"platform\":\"qq\",\"callbackMethod\":\"qqCb\"}");
        assertResult("分享失败", "qqCb('0')");
        String url = "http://local/share?title=Hi&content=Body%20text&imageurl=&targetUrl=http%3A%2F%2Ft%2Fx%3Fa%3D1%26b%3D2";
        // Returning true means the WebView does not load this URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        labels();
        assertEquals(Arrays.asList("Hi", "Body text", "", "http://t/x?a=1&b=2"), shared());

        // After a rotation the recreated activity shares from a panel of its own.
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        OverrideUrlUtils.share(main, new ShareItem("T", "C", "", "http://127.0.0.1:1/t", ""), 0);
        labels();
        // The dialog's context wraps the new activity, so the panel is not tied to the one that
        // was replaced.
        assertSame(main, ((ContextWrapper) panel().getContext()).getBaseContext());
    }

    @Test
    public void imageSharesShareTheDownloadedOrCutImage() throws Exception {
        // The image downloads off the main thread, so the test polls until the image path points
        // at the saved file.
        bridge.shareImage("{\"title\":\"T\",\"content\":\"C\",\"imageurl\":\"" + server.url("/a.png") + "\"}");
        waitFor(() -> String.valueOf(shared().get(2)).endsWith("shareImae.png"));
        assertEquals(PNG.length, new File(shared().get(2)).length());
        // A direct image share to "qq" reports back through imgCb('0').
        bridge.shareImageByPlatform("qq", server.url("/b.png").toString(), "imgCb");
        waitFor(() -> String.valueOf(js()).contains("imgCb('0')"));

        // Granted so shareCutImage proceeds; the next test shows that without it the bridge asks
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow WebView keeps no frame of its own (WebView.setFrame goes to the missing engine).
        web.setRight(320);
        web.setBottom(300);
        bridge.shareCutImage("{\"title\":\"Cut\",\"content\":\"C\"}");
        labels();
        assertEquals("Cut", shared().get(0));
        // The cut is saved to a file named cutImage_ followed by a suffix, and the panel opens
        // with that file.
        assertTrue(new File(shared().get(2)).getName().startsWith("cutImage_"));

        // Comma-separated URLs; both are downloaded, then one Intent carries both file URIs in
        // EXTRA_STREAM and the text under "Kdescription".
        bridge.shareMultiImage(server.url("/1.png") + "," + server.url("/2.jpg"), "two pictures");
        // A one-element array so the lambda can keep the Intent it finds.
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent[0].getComponent().getClassName());
        assertEquals("two pictures", sent[0].getStringExtra("Kdescription"));
        ArrayList<Uri> images = sent[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, images.size());
        assertTrue(new File(images.get(1).getPath()).exists());
    }

    @Test
    public void pageShareChecksItsInput() throws Exception {
        // The cases are: no content, no title, malformed JSON, and an empty imageurl; each pairs
        // with the toast it must show.
        String[][] cases = {{"{\"title\":\"T\"}", "分享内容不能为空！"}, {"{\"content\":\"C\"}", "分享标题不能为空！"},
                {"{title", "分享数据格式错误！"}, {"{\"title\":\"T\",\"content\":\"C\",\"imageurl\":\"\"}", "分享图片不能为空！"}};
        for (String[] c : cases) {
            // Only the imageurl case goes through shareImage; the rest go through share.
            if (c[0].contains("imageurl")) bridge.shareImage(c[0]); else bridge.share(c[0]);
            assertEquals(c[0], c[1], toast());
        }
        bridge.shareImage("{\"title\":\"T\",\"content\":\"C\",\"imageurl\":\"" + server.url("/missing.png") + "\"}");
        waitFor(() -> "图片地址有误，请重新尝试！".equals(toast()));
        // A failed download shows no panel at all.
        assertNull(panel());
        bridge.shareMultiImage(server.url("/missing.png").toString(), "d");
        waitFor(() -> "图片下载失败".equals(toast()));
        bridge.shareCutImage("{\"title\":\"Cut\",\"content\":\"C\"}");
        idle();
        // Without the storage permission, shareCutImage requests it with request code 1230 instead
        // of cutting.
        assertEquals(1230, shadowOf(main).getLastRequestedPermission().requestCode);

        AppConfig config = AppConfig.getInstance(main);
        config.isShare = false;
        bridge.shareMultiImage(server.url("/1.png").toString(), "d");
        assertEquals("请先开启分享功能!", toast());
        // isShare is still false here, so share runs with both flags off.
        config.isShareByPlatform = false;
        bridge.share("{\"title\":\"T\",\"content\":\"C\"}");
        assertEquals("你没有开通分享功能哦!", toast());
    }

    /**
     * Checks the toast and the last evaluated script. It then evaluates an empty script, so a
     * later js() cannot see this call again.
     */
    private void assertResult(String toast, String call) {
        idle();
        assertEquals(toast, toast());
        assertTrue(js(), js().contains(call));
        web.evaluateJavascript("", null);
    }

    /**
     * Takes pairs of resource id and value, for example (R.bool.is_share, false), and builds a
     * context that returns them. An odd count throws on pairs[i + 1], and a non-Integer key fails
     * the cast.
     */
    private Context settings(Object... pairs) {
        Map<Integer, Object> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) values.put((Integer) pairs[i], pairs[i + 1]);
        return TestSupport.withSettings(main, values);
    }

    /**
     * Keeps the last ShareDialog shown, so after a rotation the newest panel wins; returns null
     * when none was shown.
     */
    private Dialog panel() {
        idle();
        Dialog panel = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ShareDialog) panel = d;
        return panel;
    }

    /**
     * Fails, or throws on null, if no panel is showing. Only the grid's attached children are
     * read.
     */
    private List<String> labels() {
        assertTrue(panel().isShowing());
        RecyclerView grid = (RecyclerView) panel().findViewById(R.id.mRlv);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvShareName)).getText().toString());
        }
        return labels;
    }

    /**
     * Clicks every item whose label matches, then idles so the tap's posted work runs.
     */
    private void tap(String label) {
        RecyclerView grid = (RecyclerView) panel().findViewById(R.id.mRlv);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (label.equals(((TextView) item.findViewById(R.id.tvShareName)).getText().toString())) {
                item.performClick();
            }
        }
        idle();
    }

    /** Title, text, image and link handed to the platform. */
    private List<String> shared() throws Exception {
        List<String> values = new ArrayList<>();
        for (String name : new String[]{"title", "content", "imageUrl", "targetUrl"}) {
            Field f = ShareManage.class.getDeclaredField(name);
            f.setAccessible(true);
            values.add((String) f.get(ShareManage.getInstance(main)));
        }
        return values;
    }


    /**
     * Last script the shadow WebView evaluated, or null if none.
     */
    private String js() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs everything queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
