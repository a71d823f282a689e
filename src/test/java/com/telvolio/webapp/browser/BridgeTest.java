/*
 * Drives Bridge, the Java object the page reaches under the name local_telvolio_obj, and checks
 * what each call does to MainActivity and what it sends back to the page. The parameterized runner
 * repeats every test for webType "0" and "1". setUp writes that type into AppConfig before
 * building MainActivity, takes the current WebFragment's WebView (the view of getX5Browser for
 * "1"), and pulls the bridge out of that view's registered interfaces. Answers reach the page
 * either as evaluated JavaScript, read by js(), or as a loaded javascript: URL, read by loaded();
 * both first run pending main-looper work. Helpers fake installed apps, permission results,
 * fingerprint sensors, location fixes and touch gestures through Robolectric shadows.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page calls window.local_telvolio_obj: the Bridge that the tab's browser registered (system WebView, X5). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BridgeTest {
    /**
     * The quoted JSON argument the page receives for fix(39.9, 116.4).
     */
    private static final String FIX = "'{\"Latitude\":\"39.9\",\"Longitude\":\"116.4\"}'";

    /**
     * Each array is one run's constructor argument. "0" takes the fragment's local browser, and
     * "1" takes the view of getX5Browser.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "webType {0}")
    public static List<Object[]> webTypes() {
        return Arrays.asList(new Object[]{"0"}, new Object[]{"1"});
    }

    private final String webType;
    private Application app;
    private MainActivity main;
    private WebFragment page;
    private WebView web;
    private Bridge bridge;

    public BridgeTest(String webType) {
        this.webType = webType;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        app = RuntimeEnvironment.getApplication();
        // The type is written before the activity is built, so the fragments created during setup
        // see it.
        AppConfig.getInstance(app).webViewType = webType;
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Work posted during setup must run before getCurrentFragment can hand back the first
        // tab's WebFragment.
        idle();
        page = (WebFragment) main.getCurrentFragment();
        // X5 falls back to a system WebView inside it.
        web = "1".equals(webType) ? (WebView) page.getX5Browser().getView() : page.getLocalBrowser();
        // The bridge is found only by its JavaScript name, so every test depends on the app
        // registering it under exactly this name.
        bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
    }

    @Test
    public void uiControlDrivesTheBarsMenuButtonsColoursOrientationAndRefresh() {
        // "0" hides and "1" shows the nav bar and the bottom tab host. settle lets the animations
        // end before visibility is read.
        bridge.controllNavigateLayout("0");
        bridge.controlBottomTabLayout("0");
        settle();
        assertEquals(View.GONE, main.mNavigateLayout.getVisibility());
        assertEquals(View.GONE, main.tabhostParent.getVisibility());
        bridge.controllNavigateLayout("1");
        bridge.controlBottomTabLayout("1");
        settle();
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());
        assertEquals(View.VISIBLE, main.tabhostParent.getVisibility());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.id_drawerLayout);
        // "1" opens the drawer and "0" closes it. The slide only completes once the decor view is
        // drawn, which settle does.
        bridge.controlLeftMenuLayout("1");
        settle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        bridge.controlLeftMenuLayout("0");
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Left button function "2" shows the left menu button with the about icon, and clicking it
        // starts AboutActivity. "none" hides the share button.
        bridge.ctrlNavLeftBtnFun("2", "");
        bridge.ctrlNavRightBtnFun("none", "");
        idle();
        assertEquals(View.VISIBLE, main.mLeftMenu.getVisibility());
        assertEquals(R.drawable.js_about, shadowOf(main.mLeftMenu.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.share.getVisibility());
        main.mLeftMenu.performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        bridge.navbarColor("#6da2c7");
        bridge.tabbarColor("#ff0000");
        bridge.hideStateBar("0");
        bridge.setScreenOrientation("2");
        // injectOk answers with the page function appFinishiLoad, spelled exactly as checked
        // below.
        bridge.injectOk();
        // Because js() idles the looper, this call also flushes the queued colour, bar and
        // orientation changes before the checks that follow.
        assertEquals("javascript:appFinishiLoad()", js());
        assertEquals(Color.parseColor("#6da2c7"), ((ColorDrawable) main.mNavigateLayout.getBackground()).getColor());
        // The tab bar colour is checked on the view of tab 1.
        assertEquals(Color.RED, ((ColorDrawable) main.mTabHost.getTabWidget().getChildTabViewAt(1).getBackground()).getColor());
        assertEquals(View.GONE, main.barHeight.getVisibility());
        // Orientation "2" means landscape, and it is also stored under js_orientation through
        // SPUtils.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals("2", SPUtils.get(main, "js_orientation", ""));

        // pull drags the refresh layout down. With downRefresh "0" the gesture reloads nothing;
        // with "1" it reloads once, so the reload count is the evidence.
        bridge.downRefresh("0");
        pull();
        assertEquals(0, shadowOf(web).getReloadInvocations());
        bridge.downRefresh("1");
        pull();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void deviceAndSystemValuesReachThePage() throws Exception {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The main URL is copied and a toast confirms it; the toast text is compared literally.
        bridge.copyUrlToClipboard();
        idle();
        assertEquals(main.getString(R.string.mainUrl), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功!", toast());
        // Text goes back as a double-quoted string escaped like JSON: inner quotes become \". A
        // URI clip is read as text too, with its slashes written as \/.
        bridge.copyText("say \"hi\"");
        bridge.getClipboardText("onClip");
        assertEquals("javascript:onClip(\"say \\\"hi\\\"\")", js());
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("http://shop.example/c")));
        bridge.getClipboardText("onClip");
        assertEquals("javascript:onClip(\"http:\\/\\/shop.example\\/c\")", js());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The faked connection info carries the SSID. The second name shows that the double quotes
        // are escaped while the apostrophe is left as it is.
        shadowOf(wifi).setSSID("Home");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        bridge.getWifiSSID("onWifi");
        assertEquals("javascript:onWifi(\"Home\");", js());
        shadowOf(wifi).setSSID("Bob's \"Net\"");
        bridge.getWifiSSID("onWifi");
        assertEquals("javascript:onWifi(\"Bob's \\\"Net\\\"\");", js());
        // A connected TYPE_WIFI network is reported to the page as 1.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        bridge.netWorkState("onNet");
        assertEquals("javascript:onNet(1)", js());

        // The cache dir is emptied first so the reported size is that of the single 3000-byte
        // file, formatted as Formatter.formatFileSize formats 3000.
        clear(main.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "page.bin"))) {
            out.write(new byte[3000]);
        }
        bridge.getCacheSize("onCache");
        assertEquals("javascript:onCache('" + Formatter.formatFileSize(main, 3000) + "')", js());

        AudioManager audio = app.getSystemService(AudioManager.class);
        // setVolume takes a fraction of the system stream's maximum, with the remainder dropped:
        // "0.5" gives max / 2, so a maximum of 7 would give 3.
        bridge.setVolume("0.5");
        bridge.getVolume("onVol");
        assertEquals("javascript:onVol('" + audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 2 + "')", js());
        // "1" sets the music stream to its maximum, which getMusicVolume then reports.
        bridge.setMusicVolume("1");
        bridge.getMusicVolume("onMusic");
        assertTrue(js().contains("window.onMusic('" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "')"));

        // The brightness call only acts with isBrightness on. The window's screenBrightness then
        // equals the fraction sent.
        config().isBrightness = true;
        bridge.setBrightness("0.3");
        idle();
        assertEquals(0.3f, main.getWindow().getAttributes().screenBrightness, 0.001f);

        // The host has no sounds: every media source plays, and the ringer volume is up.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The create listener captures the player that msgRing makes, so the test can check that
        // it is playing.
        final MediaPlayer[] ring = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = player);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        bridge.msgRing();
        idle();
        assertTrue(ring[0].isPlaying());

        // getBuild returns the inside_version_code string directly instead of through script.
        assertEquals(main.getString(R.string.inside_version_code), bridge.getBuild());
        // The description and charset the page sends are stored on AppConfig. The charset is taken
        // from the charset= part of the content type.
        bridge.getDescription("A small shop");
        bridge.getCharset("text/html; charset=gbk");
        assertEquals("A small shop", config().getDescription());
        assertEquals("gbk", config().getCharset());

        // The first identifier call asks for READ_PHONE_STATE with request code 140. Once granted,
        // the id is loaded as javascript:onId('860001'). A second call, with the permission
        // already held, answers through evaluated script.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860001");
        bridge.getDeviceIdentifier("onId");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(140, asked.requestCode);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        main.onRequestPermissionsResult(140, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:onId('860001')", loaded());
        bridge.getDeviceIdentifier("onIdAgain");
        assertTrue(js().contains("window.onIdAgain('860001')"));
    }

    @Test
    public void appsAndBrowsersAreCheckedAndOpened() {
        // Packages given a launcher filter count as installed and can be launched.
        install("com.tencent.mm", launcher());
        install("com.UCMobile", launcher());
        // Answers are single-quoted objects with unquoted keys. The package name is escaped for
        // that quoting, so an apostrophe becomes \' and a backslash \\.
        bridge.checkAppInstalled("onApp", "com.tencent.mm");
        assertTrue(js().contains("window.onApp('{code:1,app:com.tencent.mm}')"));
        bridge.checkAppInstalled("onApp", "com.example.none");
        assertTrue(js().contains("window.onApp('{code:0,app:com.example.none}')"));
        bridge.checkAppInstalled("onApp", "it's\\");
        assertTrue(js().contains("window.onApp('{code:0,app:it\\'s\\\\}')"));

        // openApp starts the package's launcher activity, .Main here, and reports code 1.
        bridge.openApp("com.tencent.mm", "onOpen");
        assertTrue(js().contains("window.onOpen('{code:1,app:com.tencent.mm}')"));
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.Main"), shadowOf(main).getNextStartedActivity().getComponent());
        // openBrowser sends the URL as intent data to the named package's activity.
        bridge.openBrowser("com.UCMobile", "http://shop.example/a");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("http://shop.example/a", browser.getDataString());
        assertEquals(new ComponentName("com.UCMobile", "com.UCMobile.Main"), browser.getComponent());

        // With the packages installed above, checkWX answers 1 and checkZFB answers 0.
        bridge.checkWX("onWx");
        assertEquals("javascript:onWx(1);", js());
        bridge.checkZFB("onZfb");
        assertEquals("javascript:onZfb(0);", js());

        // The URL is offered in a dialog fragment tagged browserListDialog.
        bridge.awakeOtherWebview("http://shop.example/b");
        idle();
        DialogFragment list = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("browserListDialog");
        assertTrue(list.getDialog().isShowing());
    }

    @Test
    public void mapsOpenTheInstalledMapAppAndReportTheCode() {
        // With checkActivities on, starting an intent that no installed activity resolves throws.
        // Uninstalled maps therefore take their failure path.
        shadowOf(app).checkActivities(true); // an intent that no app takes fails, as on a phone
        // Each row holds the map code, its package, the scheme its app takes, text the open intent
        // must contain, and text the route must contain.
        String[][] maps = {
                {"BDMap", "com.baidu.BaiduMap", "baidumap", "baidumap://map/", "baidumap://map/direction?origin=latlng:1,2"},
                {"GDMap", "com.autonavi.minimap", "androidamap", "androidamap://showTraffic?sourceApplication=softname&poiid=BGVIS1&lat=36.2", "amapuri://route/plan/?sid=BGVIS1&slat=1"},
                {"GGMap", "com.google.android.apps.maps", "http", "package=com.google.android.apps.maps", "http://maps.google.com/maps?saddr=1,2&daddr=3,4"},
                {"TXMap", "com.tencent.map", "qqmap", "qqmap://map/", "qqmap://map/routeplan?type=drive&from=起点&fromcoord=1,2"}};
        // In the first pass nothing is installed, so every call answers code 0 and nothing opens.
        for (String[] map : maps) {
            assertMap(map, false);
        }
        for (String[] map : maps) {
            // Each map package gets one view filter with no scheme, and one for its own scheme
            // plus amapuri, the scheme of the GDMap route URI.
            install(map[1], mapFilter(), mapFilter(map[2], "amapuri"));
            assertMap(map, true);
        }
    }

    @Test
    public void locationAsksForThePermissionThenHandsTheFixToThePage() {
        // getLocation asks for the location permission with request code 130. After the grant, the
        // page gets the last known GPS fix.
        bridge.getLocation("onLoc");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(130, asked.requestCode);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, 116.4));
        main.onRequestPermissionsResult(130, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:onLoc(" + FIX + ")", js());
        // One fix per request: later fixes no longer reach the page.
        shadowOf(locations).simulateLocation(fix(31.2, 121.5));
        assertEquals("javascript:onLoc(" + FIX + ")", js());
    }

    @Test
    public void fingerprintMatchHandsOneToThePageAfterAMismatch() {
        // With a finger enrolled, the call prompts by toast. A failed match shows the attempts
        // left, and a success loads "1" into the callback.
        ShadowFingerprintManager sensor = fingerprints(true);
        bridge.fingerprint("onFinger");
        idle();
        assertEquals("请按下指纹按钮识别", toast());
        sensor.authenticationFails();
        idle();
        assertEquals("还可以尝试2次", toast());
        sensor.authenticationSucceeds();
        assertEquals("javascript:onFinger(\"1\")", loaded());
    }

    @Test
    public void pageImagesAreCollectedAndTheTappedOneOpensInTheViewer() {
        String a = "http://127.0.0.1:8090/a.png", b = "http://127.0.0.1:8090/b.png";
        // Finishing the page injects script that routes image taps to openImage. readImageUrl then
        // collects each image URL in call order.
        shadowOf(web).getWebViewClient().onPageFinished(web, main.getString(R.string.mainUrl));
        assertTrue(js().contains("window.local_telvolio_obj.openImage(this.src)"));
        bridge.readImageUrl(a);
        bridge.readImageUrl(b);
        // The hit test marks b as an image. The viewer opens with both collected URLs and index 1,
        // which is b's position in the list.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, b));
        bridge.openImage(b);
        idle();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        Bundle images = viewer.getBundleExtra("bundle");
        assertEquals(Arrays.asList(a, b), images.getStringArrayList("list_image"));
        assertEquals(1, images.getInt("index"));
    }

    @Test
    public void switchedOffFeaturesSaySoAndDoNothing() {
        // switchOff makes these bool resources read false on the activity. Each gated call below
        // then shows the same switched-off toast and changes nothing.
        switchOff(R.bool.is_js_screen, R.bool.is_browser, R.bool.is_js_navigator, R.bool.is_js_BottomTab,
                R.bool.is_js_LeftMenu, R.bool.is_imei, R.bool.is_ssid, R.bool.is_location, R.bool.jsCallNativeNav);
        Runnable[] calls = {() -> bridge.setScreenOrientation("2"), () -> bridge.awakeOtherWebview(""),
                () -> bridge.controllNavigateLayout("0"), () -> bridge.controlBottomTabLayout("0"),
                () -> bridge.controlLeftMenuLayout("1"), () -> bridge.getDeviceIdentifier("onId")};
        for (Runnable call : calls) {
            // Toasts are reset each round so a toast left by an earlier call cannot pass the
            // check.
            ShadowToast.reset();
            call.run();
            idle();
            assertEquals("您没有开通此功能哦", toast());
        }
        // The Wi-Fi name, map opening and map navigation each answer with their own refusal toast.
        bridge.getWifiSSID("onWifi");
        assertEquals("请开启获取wifi名称权限", toast());
        bridge.openMap("onMap", "GDMap");
        assertEquals("请开启GPS功能!", toast());
        bridge.navMap("1", "2", "3", "4", "onMap", "GDMap");
        assertEquals("您还没有开启此功能!", toast());
        // With is_location off, no permission is requested, as the null last request below shows.
        bridge.getLocation("onLoc");
        // The shipped settings have no IsBrightness: the page cannot change the brightness.
        bridge.setBrightness("0.3");
        settle();
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());
        assertEquals(View.VISIBLE, main.tabhostParent.getVisibility());
        assertFalse(((DrawerLayout) main.findViewById(R.id.id_drawerLayout)).isDrawerOpen(Gravity.START));
        assertEquals("", SPUtils.get(main, "js_orientation", ""));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("browserListDialog"));
        // A negative screenBrightness is the window's default, so the page's value was never
        // applied.
        assertTrue(main.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void emptyOrMalformedArgumentsAreIgnoredOrAnswered() {
        // The colour is read first to prove that the malformed colours below leave it unchanged.
        int navColor = ((ColorDrawable) main.mNavigateLayout.getBackground()).getColor();
        // A named colour, eight-digit hex and non-hex digits are all rejected. A volume that is
        // not a number or is negative is ignored, and an empty orientation or an unknown button
        // function "12" changes nothing.
        bridge.navbarColor("red");
        bridge.navbarColor("#6da2c7ff");
        bridge.tabbarColor("#zzz");
        bridge.setVolume("loud");
        bridge.setVolume("-1");
        bridge.setScreenOrientation("");
        bridge.ctrlNavLeftBtnFun("12", "");
        // An empty coordinate, an empty package, an uninstalled package and the app's own package
        // all produce no script and start no activity.
        bridge.navMap("", "2", "3", "4", "onMap", "GDMap");
        bridge.checkAppInstalled("onApp", "");
        bridge.openApp("com.example.none", "onOpen");
        bridge.openApp(main.getPackageName(), "onOpen");
        idle();
        assertEquals(navColor, ((ColorDrawable) main.mNavigateLayout.getBackground()).getColor());
        assertEquals(0, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals("", SPUtils.get(main, "js_orientation", ""));
        assertEquals(View.GONE, main.mLeftMenu.getVisibility());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        assertNull(shadowOf(main).getNextStartedActivity());

        // An empty map type gets a prompt toast, and an uninstalled browser package gets a toast
        // instead of an intent.
        bridge.checkMap("onMap", "");
        assertEquals("请输入地图类型", toast());
        bridge.openBrowser("com.example.none", "http://shop.example/a");
        assertEquals("未安装指定浏览器", toast());
        // An empty charset falls back to utf-8, and a bare charset name is stored as given.
        bridge.getCharset("");
        assertEquals("utf-8", config().getCharset());
        bridge.getCharset("gb2312");
        assertEquals("gb2312", config().getCharset());
        // Not on a Wi-Fi network: the callback gets no name rather than broken script.
        bridge.getWifiSSID("onWifi");
        assertEquals("javascript:onWifi();", js());
    }

    @Test
    public void refusedPermissionsAreAskedAgainOrLeadThroughTheSettings() {
        // Both stored keys are set to "1" before the permission paths below run.
        SPUtils.put(main, "permission_location_ley", "1");
        SPUtils.put(main, "permisson_phone_state", "1");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Refused once: asked again; refused again, nothing reaches the page.
        packages.setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        bridge.getLocation("onLoc");
        // With a rationale to show, the request is started for result with code 130. A denial then
        // sends nothing to the page.
        assertEquals(130, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onRequestPermissionsResult(130, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(js());

        // Refused for good: a dialog leads to the app's settings, and coming back with it granted finishes the call.
        packages.setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, 116.4));
        bridge.getLocation("onLoc");
        throughSettings("需要您开启定位权限!", 1300, ACCESS_FINE_LOCATION);
        assertEquals("javascript:onLoc(" + FIX + ")", js());

        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860001");
        bridge.getDeviceIdentifier("onId");
        throughSettings("需要您开启电话权限!", 1400, READ_PHONE_STATE);
        assertEquals("javascript:onId('860001')", loaded());
    }

    @Test
    public void fingerprintAnswersZeroWithoutAFingerSetUpOrAfterThreeMismatches() {
        // With no finger enrolled, the page gets "0" at once. After enrolment, the toast after two
        // failures shows one attempt left, and a third failure also ends in "0".
        ShadowFingerprintManager sensor = fingerprints(false);
        bridge.fingerprint("onNone");
        assertEquals("javascript:onNone(\"0\")", loaded());
        sensor.setHasEnrolledFingerprints(true);
        bridge.fingerprint("onFinger");
        sensor.authenticationFails();
        sensor.authenticationFails();
        idle();
        assertEquals("还可以尝试1次", toast());
        sensor.authenticationFails();
        assertEquals("javascript:onFinger(\"0\")", loaded());
    }

    /**
     * Checks the alert's message and presses its positive button. It then expects an app details
     * settings intent with the given request code, grants the permission, and returns RESULT_OK so
     * the pending call finishes.
     */
    private void throughSettings(String message, int requestCode, String permission) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(requestCode, settings.requestCode);
        shadowOf(app).grantPermissions(permission);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
    }

    private ShadowFingerprintManager fingerprints(boolean enrolled) {
        // The sensor always reports hardware present, so only enrolment varies between tests.
        ShadowFingerprintManager sensor = Shadow.extract(main.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(enrolled);
        return sensor;
    }

    /** check/open/nav answer the map's code; an installed map opens (Baidu's route through the page's script). */
    private void assertMap(String[] map, boolean installed) {
        // For example, an uninstalled "GDMap" gives the expected tail ('{code:0,mapType:GDMap}').
        String answer = "('{code:" + (installed ? 1 : 0) + ",mapType:" + map[0] + "}')";
        bridge.checkMap("onCheck", map[0]);
        assertTrue(js().contains("window.onCheck" + answer));
        bridge.openMap("onOpen", map[0]);
        assertTrue(js().contains("window.onOpen" + answer));
        Intent open = shadowOf(main).getNextStartedActivity();
        // An open counts only if the started intent's URI form holds the row's open text. When the
        // map is not installed, no activity may start.
        assertEquals(installed, open != null && open.toUri(0).contains(map[3]));
        bridge.navMap("1", "2", "3", "4", "onNav", map[0]);
        // Only the next posted task is run before the started intent is read.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Intent nav = shadowOf(main).getNextStartedActivity();
        // BDMap routes through script evaluated in the page rather than through an intent, so its
        // route text is looked for in the last evaluated JavaScript.
        String opened = "BDMap".equals(map[0]) ? shadowOf(web).getLastEvaluatedJavascript() : nav == null ? "" : nav.toUri(0);
        assertEquals(installed, opened.contains(map[4]));
        assertTrue(js().contains("window.onNav" + answer));
    }

    private static IntentFilter mapFilter(String... schemes) {
        // Implicit view intents resolve only to filters in the default category, so every map
        // filter adds it, plus each given scheme.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    /** Installs an app whose activity .Main takes the filters. */
    private void install(String pkg, IntentFilter... filters) {
        // The package info carries only the name. The activity is added once and takes every given
        // filter.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(activity);
        for (IntentFilter filter : filters) {
            packages.addIntentFilterForActivity(activity, filter);
        }
    }

    private static IntentFilter launcher() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    private static Location fix(double latitude, double longitude) {
        // A GPS fix stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The activity's resources answer the given bools with false, as settings switched off. */
    private void switchOff(int... ids) {
        // The activity's mResources field, held by ContextThemeWrapper, is swapped for the
        // withSettings resources, so later lookups of these ids on the activity read false.
        Map<Integer, Object> off = new HashMap<>();
        for (int id : ids) {
            off.put(id, false);
        }
        ReflectionHelpers.setField(ContextThemeWrapper.class, main, "mResources",
                TestSupport.withSettings(main, off).getResources());
    }

    /** A finger pulls the page down. */
    private void pull() {
        View layout = page.getView().findViewById(R.id.refreshLayout);
        // The events sit at x 10 with y = min(10 + 200 × i, 400): down at 10, moves at 210 and 400
        // (410 capped), and up at 400 (610 capped), a 390-pixel drag.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, Math.min(10 + 200 * i, 400), 0));
        }
        settle();
    }

    private static void clear(File dir) {
        // Children are deleted depth-first so each directory is empty before its own delete.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                clear(file);
            }
            file.delete();
        }
    }

    private AppConfig config() {
        return AppConfig.getInstance(app);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String js() {
        // Answers may be posted to the main looper, so it is idled before the last evaluated
        // script is read.
        idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private String loaded() {
        idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations finish; drawing drives the drawer's slide. */
    private void settle() {
        // Advancing the clock one second lets timed animations finish. Drawing the decor view then
        // lets the drawer apply its slide, and the final idle runs what both posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getWindow().getDecorView().draw(new Canvas());
        idle();
    }
}
