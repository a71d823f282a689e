/*
 * Checks SplashActivity, the launcher activity, in three modes: the guide pager on first start, a
 * countdown on later starts, and a stored image or video ad during the countdown. Tests choose the
 * mode through SPUtils keys (isfirst, advObject, advName) written before the activity is built.
 * They then wait through TestSupport.waitFor until MainActivity is started and the splash is
 * finishing. setUp marks external storage mounted, because the ad files live in the external cache
 * dir.
 */
package com.telvolio.webapp.activity;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.views.GuideViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telvolio.webapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache dir's own state is set too, because the last video test turns just this one to
        // removed.
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
    }

    private SplashActivity start() {
        return start(new ArrayList<>());
    }

    /** Starts the launcher activity; labels gets every text the skip label shows. */
    private SplashActivity start(final List<String> labels) {
        // Building from the launch intent also checks that the manifest makes SplashActivity the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, launch).create();
        ((TextView) c.get().findViewById(R.id.btnSkip)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        return c.start().postCreate(null).resume().visible().get();
    }

    /** Stores the shipped ad descriptor (stubs/backend/adve.json) as the ad download leaves it. */
    private AdveMode storeAd(int isVideo, String file) throws Exception {
        // The descriptor is read relative to the working directory and parsed with Gson. Its
        // is_video flag is overwritten, and it is stored serialized under advObject. advName holds
        // the local file path, and an empty path stands for an ad not yet downloaded.
        AdveMode ad = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/backend/adve.json")),
                StandardCharsets.UTF_8), AdveMode.class);
        ad.getDatas().setIs_video(isVideo);
        SPUtils.put(app, "advObject", ObjectSerializer.serialize(ad));
        SPUtils.put(app, "advName", file);
        return ad;
    }

    /** Stores a downloaded 3 s video ad. */
    private void storeVideoAd() throws Exception {
        String path = new File(app.getExternalCacheDir(), "ad.mp4").getAbsolutePath();
        storeAd(1, path);
        // MediaInfo(3000, 0) gives the shadow MediaPlayer a 3000 ms duration for that path, so
        // playback ends after three seconds of looper clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Waits for the splash to open MainActivity and to finish. */
    private static void assertOpensMain(SplashActivity splash) throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, because a local captured by
        // a lambda must be effectively final.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void firstStartShowsGuideAndTouchOnLastPageOpensMain() throws Exception {
        SplashActivity splash = start();
        shadowOf(Looper.getMainLooper()).idle();
        GuideViewPager page = (GuideViewPager) splash.findViewById(R.id.page);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The default guide_images is expected to give three pages.
        assertEquals(3, page.getChildCount());

        // Only a touch on the last page, index 2, leaves the guide. It sets isfirst to 1 and opens
        // MainActivity.
        page.setCurrentItem(2, false);
        touch(page);
        assertEquals(1, SPUtils.get(app, "isfirst", 0));
        assertOpensMain(splash);
    }

    @Test
    public void guideRules() throws Exception {
        // A touch on another page does nothing.
        SplashActivity splash = start();
        // The pager starts on page 0, so this touch is not on the last page.
        touch(splash.findViewById(R.id.page));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, SPUtils.get(app, "isfirst", 0));

        // An empty guide_images shows the splash countdown instead, and marks the version as seen.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class);
        Resources r = app.getResources();
        // Resources are swapped before setup, so the activity reads an empty guide_images array.
        ReflectionHelpers.setField(c.get(), "mResources", new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return id == R.array.guide_images ? new String[0] : super.getStringArray(id);
            }
        });
        splash = c.setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.page).getVisibility());
        assertEquals(1, SPUtils.get(app, "isfirst", 0));
        assertOpensMain(splash);
    }

    @Test
    public void laterStartCountsDownAndOpensMainAtOne() throws Exception {
        SPUtils.put(app, "isfirst", 1);
        List<String> labels = new ArrayList<>();
        SplashActivity splash = start(labels);
        assertOpensMain(splash);
        // Only the first three labels are compared, one per countdown step, and any later text
        // changes are ignored.
        assertEquals(Arrays.asList("3s \u8DF3\u8FC7", "2s \u8DF3\u8FC7", "1s \u8DF3\u8FC7"), labels.subList(0, 3));
    }

    @Test
    public void backDuringTheCountdownStopsItAndTheNextSplashCountsFromTheStart() throws Exception {
        SPUtils.put(app, "isfirst", 1);
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back during the countdown stops it. After 2.5 s of waiting and an idle, no activity has
        // been started, and the next splash counts from the first label again.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        List<String> labels = new ArrayList<>();
        assertOpensMain(start(labels));
        assertEquals(Arrays.asList("3s \u8DF3\u8FC7", "2s \u8DF3\u8FC7", "1s \u8DF3\u8FC7"), labels.subList(0, 3));
    }

    @Test
    public void skipOpensMainAtOnceAndStopsTheCountdown() throws Exception {
        SPUtils.put(app, "isfirst", 1);
        // An ad stored without a file takes the plain countdown path.
        storeAd(0, "");
        SplashActivity splash = start();
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.btnSkip).performClick();
        assertOpensMain(splash);
        // Waiting past the countdown checks that no second intent follows the skip.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void imageAdLengthensCountdownAndTapOpensItsUrl() throws Exception {
        SPUtils.put(app, "isfirst", 1);
        File image = new File(app.getExternalCacheDir(), "ad1.png");
        Files.copy(Paths.get("stubs/backend/ad.png"), image.toPath());
        AdveMode ad = storeAd(0, image.getAbsolutePath());

        List<String> labels = new ArrayList<>();
        SplashActivity splash = start(labels);
        ImageView iv = (ImageView) splash.findViewById(R.id.ivAdvertisement);
        // Glide loads the image asynchronously, so the test waits both for the first label and for
        // the GlideDrawable.
        waitFor(() -> !labels.isEmpty() && iv.getDrawable() instanceof GlideDrawable);
        assertEquals(View.VISIBLE, iv.getVisibility());
        assertTrue(iv.getDrawable() instanceof GlideDrawable);
        // With an image ad the first label differs from the plain countdown's first label.
        assertEquals("5s \u8DF3\u8FC7", labels.get(0));

        iv.performClick();
        // The tap's intent is used to build WebActivity, whose WebView must have loaded the
        // descriptor's ad_url.
        Intent web = shadowOf(splash).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The page's WebView is taken to be the first child of the content frame.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ad.getDatas().getAd_url(), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void videoAdPlaysToItsEndThenOpensMain() throws Exception {
        SPUtils.put(app, "isfirst", 1);
        storeVideoAd();

        SplashActivity splash = start();
        TexureviewVideo video = (TexureviewVideo) splash.findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The surface the system hands over once the view is drawn.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // At 1.5 s of the 3 s video it is playing and nothing has started. Two more seconds take
        // it past its end, which opens MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(video.isPlaying());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertOpensMain(splash);
    }

    @Test
    public void videoAdPausesOnHomeAndStopsOnSkip() throws Exception {
        SPUtils.put(app, "isfirst", 1);
        storeVideoAd();
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        TexureviewVideo video = (TexureviewVideo) c.get().findViewById(R.id.video);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // Pausing the activity pauses the video. After resume the test restarts it by hand, so the
        // skip can be seen to stop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        c.pause();
        assertFalse(video.isPlaying());
        c.resume();
        video.start();
        c.get().findViewById(R.id.btnSkip).performClick();
        assertFalse(video.isPlaying());
        assertOpensMain(c.get());
    }

    @Test
    public void videoAdThatCannotStartOpensMain() throws Exception {
        SPUtils.put(app, "isfirst", 1);
        String path = new File(app.getExternalCacheDir(), "broken.mp4").getAbsolutePath();
        storeAd(1, path);
        // addException makes the shadow MediaPlayer throw for that path, so playback cannot start
        // and the splash moves on to MainActivity.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        SplashActivity splash = start();
        TexureviewVideo video = (TexureviewVideo) splash.findViewById(R.id.video);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        assertOpensMain(splash);

        // Not downloaded yet, or stored but not shown (storage not mounted): no video is shown and
        // the countdown opens MainActivity.
        storeAd(1, "");
        splash = start();
        assertEquals(View.GONE, splash.findViewById(R.id.video).getVisibility());
        assertOpensMain(splash);
        storeAd(1, path);
        // Only the cache dir's state changes here. The stored path is the same as the first
        // case's, but no video is shown.
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_REMOVED);
        splash = start();
        assertEquals(View.GONE, splash.findViewById(R.id.video).getVisibility());
        assertOpensMain(splash);
    }
}
