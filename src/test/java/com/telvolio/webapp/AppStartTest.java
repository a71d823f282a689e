/*
 * With a fresh configuration, checks that the launcher ends in MainActivity with three tabs and
 * the first one selected, and that the browser of the current WebFragment last loaded the mainUrl
 * string resource.
 */
package com.telvolio.webapp;

import android.os.Looper;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Clears the configuration singleton so that settings from an earlier test in the same run
        // do not carry over.
        TestSupport.resetAppConfig();
    }

    @Test
    public void launcherRunsIntoMainActivityWithTheConfiguredTabs() throws Exception {
        MainActivity main = AppLauncher.launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.mTabHost.getTabWidget().getTabCount());
        assertEquals(0, main.mTabHost.getCurrentTab());
        WebFragment page = (WebFragment) main.getCurrentFragment();
        assertEquals(main.getString(R.string.mainUrl), shadowOf(page.getLocalBrowser()).getLastLoadedUrl());
    }
}
