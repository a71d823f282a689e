/*
 * Robolectric tests that start MainActivity and drive the ListView in its left drawer. The first
 * test checks the rows built from the default left-menu config: text, colour, size, gravity,
 * divider, icon and indicator. It then checks what tapping rows does to the current tab's
 * LocalBrowser and activity. The second test replaces the config's item list before start, so the
 * activity builds one row per function flag. Helpers read row views and click rows, idling the
 * main looper after each so posted work runs before the asserts.
 */
package com.telvolio.webapp.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import com.flyco.systembar.SystemBarHelper;
import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.uiconfig.LayoutItem;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuLeftFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        // Pages of earlier tests stay registered on the default bus: start a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // The field is static, so the target passed is null; EventBus.getDefault() builds a new
        // instance when it finds the field null.
        bus.set(null, null);
    }

    @Test
    public void leftMenuListsTheItemsAndRunsThem() {
        MainActivity main = start();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.id_drawerLayout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        View header = main.findViewById(R.id.layout_icon);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The header is pushed down by exactly the status bar height.
        assertEquals(SystemBarHelper.getStatusBarHeight(main), ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin);

        ListView list = (ListView) main.findViewById(R.id.listView);
        // Five rows come from the default left config; rows 0, 3 and 4 are tapped below.
        assertEquals(5, list.getCount());
        View row = list.getChildAt(0);
        TextView text = (TextView) row.findViewById(R.id.text);
        assertEquals("首页", text.getText().toString());
        assertEquals(0xFF333333, text.getCurrentTextColor());
        // getTextSize returns pixels, so 16sp is 16 × scaledDensity; at a scaledDensity of 1.0
        // that is 16.0, compared within 0.01.
        assertEquals(16 * main.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        assertEquals(Gravity.LEFT, gravity(row));
        assertEquals(0xFFDDDDDD, divider(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivMoreIndicator).getVisibility());
        assertEquals(R.mipmap.left_home, icon(row));

        // The page is taken before any tap, from a current fragment that must be a WebFragment
        // with a LocalBrowser, so the shadow records every call the taps cause.
        LocalBrowser page = ((WebFragment) main.getCurrentFragment()).getLocalBrowser();
        click(list, 0);
        assertEquals("http://127.0.0.1:8090/tab1.html", shadowOf(page).getLastLoadedUrl());
        click(list, 3);
        assertTrue(shadowOf(page).wasClearCacheCalled());
        click(list, 4);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemSettingsAndFunctionFlags() {
        List<LayoutItem> items = AppConfig.getInstance(RuntimeEnvironment.getApplication()).layoutConfig.getLeftConfig().getItems();
        // The list is the live one held by the AppConfig singleton, so items set here before
        // start() are the ones the activity reads. Row index i gets the i-th flag: for example row
        // 2 is flag "5" and row 6 is flag "x".
        items.clear();
        for (String flag : new String[]{"1", "4", "5", "6", "7", "8", "x"})
            items.add(item(flag));
        items.get(2).setStyle(3);
        items.get(2).setTextLocation("center");
        items.get(3).setTextLocation("right");
        // An unparsable divider colour leads to a divider colour of 0 on row 3.
        items.get(3).setDivider("not-a-colour");
        items.get(3).setRightIcon("right_indicator");
        items.get(6).setUrl("http://127.0.0.1:8090/x.html");
        // With the camera already granted, tapping the flag "1" row goes straight to
        // CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.listView);
        View center = list.getChildAt(2), right = list.getChildAt(3);
        assertEquals(Gravity.CENTER_HORIZONTAL, gravity(center));
        assertEquals(View.GONE, center.findViewById(R.id.ivLeftMenuIcon).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.ivDivider).getVisibility());
        assertEquals(View.INVISIBLE, center.findViewById(R.id.ivMoreIndicator).getVisibility());
        assertEquals(Gravity.RIGHT, gravity(right));
        assertEquals(0, divider(right));
        // Row 3 names an icon that resolves to no resource, and the row shows
        // R.mipmap.ic_launcher.
        assertEquals(R.mipmap.ic_launcher, icon(right));

        LocalBrowser page = ((WebFragment) main.getCurrentFragment()).getLocalBrowser();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.id_drawerLayout);
        click(list, 0);
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(list, 1);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("browserListDialog"));
        // Two history entries give the back and forward rows somewhere to go.
        shadowOf(page).pushEntryToHistory(page.getUrl());
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:8090/tab2.html");
        // Rows 3, 2 and 4 carry flags "6", "5" and "7". Each tap must leave the drawer closed, and
        // the counts after the loop show one back, one forward and one reload.
        for (int r : new int[]{3, 2, 4}) {
            main.openLeftMenu();
            // Without settling, isDrawerOpen would read the state partway through the animation.
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
            click(list, r);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        }
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // Row 6 has flag "x" and a URL, and tapping it loads that URL in the page.
        click(list, 6);
        assertEquals("http://127.0.0.1:8090/x.html", shadowOf(page).getLastLoadedUrl());
        // Row 5, flag "8", shows a CustomDialog.
        click(list, 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Runs the work posted during create and resume, so the list rows exist before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static LayoutItem item(String flag) {
        LayoutItem item = new LayoutItem();
        item.setName("item " + flag);
        item.setFunctionFlag(flag);
        // Every test item starts as style 1 with an icon name that matches no resource.
        item.setStyle(1);
        item.setIconNormal("no_such_icon");
        return item;
    }

    private static int gravity(View row) {
        // The mask drops vertical gravity bits, so only the horizontal alignment is compared.
        return ((TextView) row.findViewById(R.id.text)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static int divider(View row) {
        return ((ColorDrawable) row.findViewById(R.id.ivDivider).getBackground()).getColor();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the resource id the drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(R.id.ivLeftMenuIcon)).getDrawable()).getCreatedFromResId();
    }

    private static void click(ListView list, int position) {
        // The position is passed as both the position and the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames for the drawer animation. */
    private static void settle(View drawer) {
        // This loop advances the fake clock by 20 × 50 ms = 1 s. computeScroll after each step
        // lets DrawerLayout continue settling its drag helpers.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }
}
