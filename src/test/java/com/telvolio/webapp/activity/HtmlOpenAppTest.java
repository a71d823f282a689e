/*
 * Checks HtmlOpenApp, the activity behind the app's custom-scheme link. A browsable link with that
 * scheme must resolve to it through the package manager, and must make it start SplashActivity and
 * finish. Another scheme, or no data at all, must make it only finish.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlOpenAppTest {

    @Test
    public void appLinkOpensSplashAndFinishes() {
        // The link resolves to HtmlOpenApp through the manifest's filter, as a browser would send it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bslcom.telvolio.kisxmyb://open?from=web"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // A null ResolveInfo, meaning no filter matched, would end here in a NullPointerException
        // instead of an assertion message.
        assertEquals(HtmlOpenApp.class.getName(), info.activityInfo.name);
        HtmlOpenApp activity = Robolectric.buildActivity(HtmlOpenApp.class, link).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherSchemeOrNoDataOnlyFinishes() {
        // The two cases are an https URL that only contains the app's package text and a null Uri.
        // Both must take the finish-only path, and each builds its own activity.
        for (String data : new String[]{"https://example.com/bslcom.telvolio.kisxmyb", null}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, data == null ? null : Uri.parse(data));
            HtmlOpenApp activity = Robolectric.buildActivity(HtmlOpenApp.class, intent).setup().get();
            // Null means startActivity was never called, not just that SplashActivity was not the
            // target.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(activity.isFinishing());
        }
    }
}
