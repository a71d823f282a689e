/*
 * Checks the About screen as MainActivity opens it. openAbout builds MainActivity, calls web
 * function "2" on its current WebFragment, and then builds AboutActivity from the intent
 * MainActivity sent. The single test makes two passes. The first uses the default AppConfig and
 * expects the nav bar and a working back button. The second clears isNav and expects the bar to be
 * gone. Both passes expect tv_code to show the inside_version_code string.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        // AppConfig.getInstance hands out one shared object whose fields the tests change, so it
        // is reset first; otherwise flags set by another test would change this layout.
        TestSupport.resetAppConfig();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aboutShowsTheNavBarWithBackAndTheInsideVersionCode() throws Exception {
        AboutActivity about = openAbout();
        View nav = about.findViewById(R.id.navLayout);
        assertEquals(View.VISIBLE, nav.getVisibility());
        // The cast expects the bar background to be a plain ColorDrawable, so the test also fails
        // if the layout switches to another kind of drawable.
        assertEquals(ContextCompat.getColor(app, R.color.nav_color), ((ColorDrawable) nav.getBackground()).getColor());
        assertEquals("关于", ((TextView) about.findViewById(R.id.navTitle)).getText().toString());
        ImageView back = (ImageView) about.findViewById(R.id.ivBack);
        assertEquals(View.VISIBLE, back.getVisibility());
        // getCreatedFromResId reports which resource the image came from, so this checks for the
        // exact icon rather than for any image.
        assertEquals(R.mipmap.nav_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.inside_version_code), ((TextView) about.findViewById(R.id.tv_code)).getText().toString());
        back.performClick();
        // Tapping back is expected to finish About.
        assertTrue(about.isFinishing());

        // The second pass needs a fresh config before isNav is changed, so that the new
        // MainActivity and AboutActivity both read isNav as false.
        TestSupport.resetAppConfig();
        AppConfig.getInstance(app).isNav = false;
        about = openAbout();
        assertEquals(View.GONE, about.findViewById(R.id.navLayout).getVisibility());
        assertEquals(app.getString(R.string.inside_version_code), ((TextView) about.findViewById(R.id.tv_code)).getText().toString());
    }

    /** MainActivity's nav function 2 opens About; the intent it sends starts the screen. */
    private AboutActivity openAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Runs any work posted during setup, so the current fragment is in place before
        // getCurrentFragment is called.
        shadowOf(Looper.getMainLooper()).idle();
        ((WebFragment) main.getCurrentFragment()).getFunction("2");
        // getNextStartedActivity returns and removes the intent MainActivity passed to
        // startActivity. AboutActivity is then built from that real intent rather than from a
        // hand-made one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }
}
