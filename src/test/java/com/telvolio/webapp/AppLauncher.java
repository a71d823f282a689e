/*
 * Drives the app like a user, starting from the manifest's launcher intent. If the guide pager is
 * visible, launch moves to its last page and taps it so the pager reports a touch on its last
 * page. It then polls for the next activity that gets started. start prints the title, the tabs
 * and the URL that was loaded, then renders the decor view to a bitmap and saves it as a file.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.views.GuideViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host: the manifest's launcher activity runs into MainActivity
 * on the shipped configuration; prints what the main window shows and writes target/main-window.png.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** Starts the launcher activity and follows it, as a person would, into MainActivity. */
    public static MainActivity launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Taken from the manifest, so the first activity is not named in the test; loadClass turns
        // the intent's component name into a class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Activity> splash = Robolectric.buildActivity(loadClass(launch), launch).setup();
        GuideViewPager guide = (GuideViewPager) splash.get().findViewById(R.id.page);
        if (guide != null && guide.getVisibility() == View.VISIBLE) {
            // Goes to the last page without animation, so the DOWN and UP that follow happen on
            // the last page and the pager's last-page callback fires on the UP.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        Intent next = null;
        // Polls up to 100 times with 100 ms sleeps, about 10 s. Each pass idles the main looper so
        // that posted and delayed work in the first activity can run and start the next one.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        // The intent that was caught is handed to MainActivity's controller; setup runs create,
        // start and resume.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> loadClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapped as unchecked so that launch declares only InterruptedException.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        // Runs work posted during setup, such as fragment transactions and page loads, before any
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) main.findViewById(R.id.navTitle);
        System.out.println("title: " + title.getText());
        TabWidget tabs = main.mTabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView label = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title);
            System.out.println("tab " + i + ": " + label.getText() + (i == main.mTabHost.getCurrentTab() ? " (selected)" : ""));
        }
        // The cast expects a WebFragment on the selected tab.
        WebFragment page = (WebFragment) main.getCurrentFragment();
        System.out.println("loaded URL: " + page.getUrl());

        View root = main.getWindow().getDecorView();
        // Sized from the laid-out decor view. GraphicsMode NATIVE on the class makes draw put real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; under Maven that is the project
        // root.
        File png = new File("target/main-window.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
