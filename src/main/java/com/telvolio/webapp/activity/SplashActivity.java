/*
 * Runs the launch sequence. On the first start of a new version it shows guide pages or a start
 * image; on a repeat start it shows a start image with an optional cached advertisement. It then
 * opens MainActivity and finishes. calculateTime derives launcherTime in ms from start_page_time
 * and a cached image ad's delay. startTime's Timer ticks every second and posts the seconds left
 * to the handler, which updates the skip button and ends the splash at one. A shown video ad
 * replaces that ending: progress arrives through onProgress and the splash closes in onCompletion
 * or initError. It also starts services for ad download, filter-IP update and cache clearing.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.video.MediaPlayerListener;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.views.GuideViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, GuideViewPager.OnTouchLastPagerListener, MediaPlayerListener {


    /**
     * 上次保存的版本号（"isfirst"），与当前版本号不同即首次启动
     */
    private int mSavedVersionCode;

    private GuideViewPager viewPager;

    private ImageView ivAdvertisement;

    private TextView btnSkip;

    /**
     * Set to false only in showAdve's video branch, together with video; onPause and the skip
     * button use it to choose between the video and the timer.
     */
    private boolean imageAdv = true;

    /**
     * Mipmap resource names; showGuide resolves them into ids.
     */
    private String[] guidImages;

    private Timer timer;

    //加载时间间隔
    private static final long period = 1000;
    //显示启动页时间
    public static long launcherTime = 0;

    /**
     * Read from the is_adve resource; it gates loading the cached ad, showing it and starting the
     * download service.
     */
    private boolean isAdve;

    private boolean mIsGuidImages;

    /**
     * Deserialized from the "advObject" preference in calculateTime; while it is null, showAdve
     * does nothing.
     */
    private AdveMode adveMode;

    /**
     * Image-ad delay in ms, added to launcherTime; it is 0 when no ad is cached and -1 for a video
     * ad, so the handler's adveShowTime > 0 check fails in both cases.
     */
    private long adveShowTime;

    private AppConfig appConfig;

    /**
     * Mipmap ids of the guide pages and the adapter's page count; cleared and nulled in onDestroy.
     */
    private List<Integer> images = new ArrayList<>();

    /**
     * msg.what holds the seconds left. The countdown ends at 1, not 0, and only when no video ad
     * is shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what is either launcherTime / 1000 from the timer or the video countdown from
            // onProgress.
            int secondsLeft = msg.what;
            L.i("time:   " + secondsLeft);

            // Fires only at the first tick (secondsLeft equals the whole time while adveType is
            // "0"), for example 3 s start page plus 2000 ms ad gives 5000, which is not equal to
            // secondsLeft 5, so that case never matches after the ad time is added.
            if (getResources().getString(R.string.adveType).equals("0") && secondsLeft == launcherTime && adveShowTime > 0) {//初始值时
                showAdve();
            }
            // At 0 the skip button is hidden; any positive count shows it with the number, for
            // example 3.
            if (secondsLeft == 0) {
                btnSkip.setVisibility(View.GONE);
            }
            if (secondsLeft > 0) {
                btnSkip.setVisibility(View.VISIBLE);
            }
            btnSkip.setText(secondsLeft + "s \u8DF3\u8FC7");
            // A shown video ad finishes through onCompletion or initError, not through this
            // countdown; without one (no ad, an image ad, a video not shown) the countdown ends it.
            if (secondsLeft == 1 && video == null) {
                showMainActivity();
                if (timer != null)
                    timer.cancel();
                finish();
            }
        }
    };
    /**
     * Stays null unless showAdve sets up a video ad; the null checks in the handler and onCreate
     * use it to tell the video path from the timer path.
     */
    private TexureviewVideo video;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppConfig.getInstance(getApplicationContext());
        setContentView(R.layout.activity_splash);
        btnSkip = (TextView) findViewById(R.id.btnSkip);
        // An alpha of 100 out of 255 makes the button background partly transparent.
        btnSkip.getBackground().setAlpha(100);
        btnSkip.setOnClickListener(this);


        // The default of 0 makes a fresh install count as a first start unless the current version
        // code is also 0.
        mSavedVersionCode = (int) SPUtils.get(this, "isfirst", 0);
        isAdve = getResources().getBoolean(R.bool.is_adve);
        mIsGuidImages = getResources().getBoolean(R.bool.is_guid_images);

        ivAdvertisement = (ImageView) findViewById(R.id.ivAdvertisement);

        /**
         * 判断是否显示引导页
         */
        if (Utils.longVersionCode(this) != mSavedVersionCode) {
            if (mIsGuidImages) {
                guidImages = getResources().getStringArray(R.array.guide_images);
                // Only an empty array leads to the start image; a non-empty one shows the guide.
                if (guidImages != null && guidImages.length == 0) {
                    //显示启动图
                    showSplashImage();
                } else {
                    //显示引导页
                    showGuide();
                }
            } else {
                //显示 广告 启动图
                showSplashImage();


            }
        } else if (Utils.longVersionCode(this) == mSavedVersionCode) {
            // Must come before showAdve, since it loads the adveMode that showAdve reads.
            calculateTime();//时间计算
            showAdve();
            // The timer is skipped only when showAdve shows a video ad; image ads, missing files
            // and a video not shown still count down.
            if (video == null) {
                startTime();
            }
        }

        //调用广告服务
        if (isAdve && Utils.isNetworkAvailable(this) != 0) {
            // Runs only when ads are enabled and isNetworkAvailable returns nonzero.
            startDownloadAdveService();
        }

        if (!Utils.isMyServiceRunning(this, UpdateFilterIpService.class)) {
            // The service is started only if it is not already running, and receives the saved
            // "filter_vno" (default "0") as its "vno" extra.
            String vno = (String) SPUtils.get(this, "filter_vno", "0");
            Intent intent = new Intent(this, UpdateFilterIpService.class);
            intent.putExtra("vno", vno);
            startService(intent);
        }
        // Cache clearing also requires AppConfig.isAutoClearCache.
        if (!Utils.isMyServiceRunning(this, CacheClearService.class)&&appConfig.isAutoClearCache) {
            Intent intent = new Intent(this, CacheClearService.class);
            startService(intent);
        }


        L.e("devlog", "SplashActivity : oncreate()执行完毕");
    }

    private void showSplashImage() {

        calculateTime();
        btnSkip.setVisibility(View.VISIBLE);
        showAdve();
        startTime();
        // Saving the version code here makes the next launch take the repeat-start branch in
        // onCreate.
        SPUtils.put(this, "isfirst", Utils.longVersionCode(this));
    }

    private void calculateTime() {

        // Given in seconds, for example "3" becomes 3000 ms. Negative or non-numeric text leaves
        // the static launcherTime as it was.
        String startTime = getResources().getString(R.string.start_page_time);

        if (!TextUtils.isEmpty(startTime)) {
            try {
                int startMillis = Integer.parseInt(startTime) * 1000;
                if (startMillis >= 0) {
                    launcherTime = startMillis;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        //广告设置
        if (isAdve) {
            try {
                String serializedAd = (String) SPUtils.get(SplashActivity.this, "advObject", "");
                // An empty preference means no cached ad: adveMode stays null and adveShowTime is
                // 0.
                if (!TextUtils.isEmpty(serializedAd)) {
                    adveMode = (AdveMode) ObjectSerializer.deserialize(serializedAd);
                    adveShowTime = adveMode.getDatas().getAd_delay_time();
                } else {
                    adveShowTime = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An image ad (is_video 0) lengthens the countdown, for example 3000 + 2000 = 5000 ms,
            // which gives five ticks; a video ad (1) sets -1 instead.
            if (adveMode != null) {
                if (adveMode.getDatas().getIs_video() == 0) {//图片
                    launcherTime = launcherTime + adveShowTime;
                } else if (adveMode.getDatas().getIs_video() == 1) {//视频
                    adveShowTime = -1;
                }
            }
        }
    }


    private void startDownloadAdveService() {
        // Repeats the caller's network and isAdve checks.
        if (Utils.isNetworkAvailable(this) != 0) {
            if (isAdve)

                DownloadAdveService.startDownloadAdve(this);
        }


    }


    /**
     * Hides the ad and the skip button and resolves each guide name to a mipmap id. No timer is
     * started, so only onTouchLast leaves this screen.
     */
    public void showGuide() {

        viewPager = (GuideViewPager) findViewById(R.id.page);

        ivAdvertisement.setVisibility(View.GONE);
        btnSkip.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        for (String guidImage : guidImages) {
            images.add(ResourcesUtil.getMipmapId(this, guidImage));
        }


        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setLastPagerListener(this);
        // A limit equal to the page count keeps every guide page loaded.
        viewPager.setOffscreenPageLimit(images.size());

    }

    /**
     * Shows the cached ad only if ads are enabled and adveMode is loaded. The file path comes from
     * the "advName" preference, and external cache storage must be mounted. A video ad sets video
     * and waits for onPrepared to play. An image ad is loaded with Glide only if the file exists,
     * and is made clickable. With no stored path, only the ad view and skip button are made
     * visible.
     */
    private void showAdve() {
        if (isAdve && adveMode != null) {

            if (!TextUtils.isEmpty((String) SPUtils.get(SplashActivity.this, "advName", ""))) {
                String cachedAdPath = (String) SPUtils.get(SplashActivity.this, "advName", "");
                String sdcardState = EnvironmentCompat.getStorageState(getExternalCacheDir());
                // If storage is not mounted, nothing is shown and video stays null, so the timer
                // path ends the splash.
                if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                    if (adveMode.getDatas().getIs_video() == 1) {//视频
                        imageAdv = false;
                        video = (TexureviewVideo) findViewById(R.id.video);
                        video.setVisibility(View.VISIBLE);
                        video.setUrl(cachedAdPath);
                        // onPrepared, onProgress, onCompletion and initError on this activity
                        // drive the video path from here on.
                        video.setListener(this);

                    } else {//图片
                        ivAdvertisement.setVisibility(View.VISIBLE);
                        try {
                            File file = new File(cachedAdPath);
                            if (file.exists()) {
                                Glide.with(this)
                                        .load(file)
                                        .fitCenter()
                                        .dontAnimate()
                                        .into(ivAdvertisement);


                                ivAdvertisement.setOnClickListener(this);
                                btnSkip.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                ivAdvertisement.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The TimerTask runs off the main thread, first at once and then every period ms. Each tick
     * with launcherTime of at least 1000 sends launcherTime / 1000 and subtracts 1000: 3000 sends
     * 3, 2 and 1, and the handler finishes at 1. A launcherTime of exactly 0 sends 1 at once.
     */
    private void startTime() {

        timer = new Timer();
//        调度计划
        TimerTask tickTask = new TimerTask() {
            @Override
            public void run() {
                if (launcherTime >= 1000) {

                    int secondsLeft = 1;
                    if (launcherTime > 0) {
                        secondsLeft = (int) (launcherTime / 1000);
                        launcherTime = launcherTime - 1000;
                    }
                    // The handler was created on the main thread, so the UI work in handleMessage
                    // runs there.
                    handler.sendEmptyMessage(secondsLeft);
                } else if (launcherTime == 0) {

                    handler.sendEmptyMessage(1);
                }
            }
        };
        timer.schedule(tickTask, 0, period);
    }


    /**
     * Only starts MainActivity; each caller finishes this activity afterwards.
     */
    private void showMainActivity() {

        L.i("devlog", "showMain");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);


    }


    @Override
    protected void onPause() {
        super.onPause();
        // video is dereferenced only when imageAdv is false, and only the video branch of showAdve
        // sets both.
        if (!imageAdv && video.isPlaying()) {

            video.pause();

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        // Drops pending ticks so none calls showMainActivity after destroy; the timer cancel above
        // stops new ones.
        handler.removeCallbacksAndMessages(null);
        timer = null;
        images.clear();
        // After this the pager adapter must not be asked for pages.
        images = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAdvertisement:

                // Opens WebActivity with the ad's "url" extra and cancels the timer, so the
                // countdown does not also open MainActivity. The splash itself stays open. Nothing
                // happens when ad_url is empty.
                if (adveMode != null) {
                    String ad_url = adveMode.getDatas().getAd_url();
                    if (!TextUtils.isEmpty(ad_url)) {
                        if (timer != null)
                            timer.cancel();
                        Intent intent = new Intent(this, WebActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("url", ad_url);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.btnSkip:
                // On the image or no-ad path the timer is cancelled; with a video, playback is
                // stopped. Both then go to MainActivity.
                if (imageAdv) {
                    if (timer != null)
                        timer.cancel();
                } else {
                    video.stop();

                }
                showMainActivity();
                finish();
                break;

        }
    }


    @Override
    public void onTouchLast() {
        // Acts only on the last page: with three guide images, index 2 + 1 equals the count 3.
        // Saving the version code keeps the guide from showing on the next launch.
        if (viewPager.getCurrentItem() + 1 == viewPager.getAdapter().getCount()) {
            SPUtils.put(this, "isfirst", Utils.longVersionCode(this));
            showMainActivity();
            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The skip button appears only once the video is ready, and playback starts at the same
        // time.
        btnSkip.setVisibility(View.VISIBLE);
        video.start();

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends the splash only for a video ad, opening MainActivity exactly once at the end of
        // playback.
        if (adveMode.getDatas().getIs_video() == 1) {
            showMainActivity();
            if (timer != null)
                timer.cancel();
            finish();
        }
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        L.e("video error");
    }

    @Override
    public void initError() {
        // A video that fails to set up skips straight to MainActivity.
        showMainActivity();
        if (timer != null)
            timer.cancel();
        finish();

    }


    @Override
    public void onProgress(int countDown) {
        // Reuses the countdown handler; because video is non-null, the handler only updates the
        // skip label and does not finish.
        handler.sendEmptyMessage(countDown);
    }


    /**
     * Adds one full-size ImageView per image id, loaded with Glide using centerCrop. The view
     * returned by instantiateItem is the page key, so isViewFromObject compares by identity and
     * destroyItem removes that same view.
     */
    class GuidePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return images.size();
        }


        @Override
        public View instantiateItem(ViewGroup container, int position) {

            ImageView imageView = new ImageView(SplashActivity.this);
            container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            Glide.with(SplashActivity.this)
                    .load(images.get(position))
                    .dontAnimate()
                    .centerCrop()
                    .into(imageView);

            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
