/*
 * Tests the AppConfig singleton as built from the app's resources. Each test first clears the
 * cached instance through TestSupport.resetAppConfig. It then reads the config either from the
 * real application context or from a context where TestSupport.withSettings overrides chosen
 * resource values. The checks cover the shipped layout and flags, how the nav bar alpha setting
 * maps to a 0–255 string, the single forced bottom item when the bottom menu is off, the pruning
 * of invalid menu items run by name, per-item left menu values read from inline XML, and the
 * default exit type.
 */
package com.telvolio.webapp.app;

import android.content.Context;

import com.telvolio.kisxmyb.R;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private Context app;

    /**
     * The reset must come first because getInstance caches its result. Without it, a config built
     * under another test's overridden settings would be returned here.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void readsTheShippedConfiguration() {
        // These values come straight from the packaged resources, so changing those resources
        // means changing these expectations.
        AppConfig config = AppConfig.getInstance(app);
        List<LayoutItem> items = config.layoutConfig.getBottomConfig().getItems();
        assertEquals(3, items.size());
        assertEquals("http://127.0.0.1:8090/tab1.html", items.get(0).getUrl());
        assertEquals(3, items.get(2).getStyle());
        assertEquals("3", items.get(2).getBtnFunction());
        assertTrue(config.isBottomMenu);
        // The bottom config's default index picks which item must carry the mainUrl string
        // resource.
        assertEquals(app.getString(R.string.mainUrl), items.get(config.layoutConfig.getBottomConfig().getDefIndex()).getMainUrl());
        assertEquals("255", config.navBarAlpha);
        assertTrue(config.isNav);
        assertTrue(config.isLeftMenu);
        assertFalse(config.layoutConfig.getLeftConfig().getItems().isEmpty());
        assertEquals(0, config.cacheClearTiming);
    }

    @Test
    public void alphaMapsFractionsAndFallsBackToOpaque() throws Exception {
        // A fraction is scaled to 0–255 and its remainder is dropped: 0.5 × 255 = 127.5 gives
        // "127". A value above 1 ("2") and a non-number ("half") both give the opaque "255".
        assertEquals("127", alphaFor("0.5"));
        assertEquals("255", alphaFor("2"));
        assertEquals("255", alphaFor("half"));
    }

    /**
     * The cached instance is cleared on every call so the overridden NavBarAlpha is really read.
     * Otherwise the second and third calls would return the first result.
     */
    private String alphaFor(String setting) throws Exception {
        TestSupport.resetAppConfig();
        return AppConfig.getInstance(TestSupport.withSettings(app,
                Collections.<Integer, Object>singletonMap(R.string.NavBarAlpha, setting))).navBarAlpha;
    }

    @Test
    public void bottomMenuOffGivesOneForcedItemWithTheMainUrl() {
        // No reset is needed beyond setUp, because this is the test's first getInstance and so the
        // is_bottom_menu override is seen.
        AppConfig config = AppConfig.getInstance(TestSupport.withSettings(app,
                Collections.<Integer, Object>singletonMap(R.bool.is_bottom_menu, false)));
        List<LayoutItem> items = config.layoutConfig.getBottomConfig().getItems();
        assertFalse(config.isBottomMenu);
        // Even with the bottom menu off, exactly one item remains, and it holds the main URL.
        assertEquals(1, items.size());
        assertEquals(app.getString(R.string.mainUrl), items.get(0).getMainUrl());
    }

    @Test
    public void dropsInvalidItemsAndTurnsAnEmptyLeftMenuOff() throws Exception {
        // The config is built from the shipped resources, then its layout and flags are replaced
        // by hand so the pruning methods run on known items.
        AppConfig config = AppConfig.getInstance(app);
        LayoutConfig layout = new LayoutConfig();
        List<LayoutItem> bottom = layout.getBottomConfig().getItems();
        // Only a and d survive. a has a url and a normal icon, and d has a function and a normal
        // icon. b lacks the normal icon, and c has an icon but neither url nor function. In this
        // data, an item is kept when it has a url or a function, plus a normal icon.
        bottom.add(item("a", "http://x/a", null, "i", "p"));
        bottom.add(item("b", "http://x/b", null, null, "p"));
        bottom.add(item("c", null, null, "i", "p"));
        bottom.add(item("d", null, "3", "i", "p"));
        // Each left item lacks something: the first has no name, the second no url. Both are
        // dropped, and the empty list then makes initLeftMenu switch isLeftMenu off.
        layout.getLeftConfig().getItems().add(item(null, "http://x/l", null, null, null));
        layout.getLeftConfig().getItems().add(item("l", null, null, null, null));
        config.layoutConfig = layout;
        config.isBottomMenu = true;
        config.isLeftMenu = true;

        // checkBottomItem takes no arguments and initLeftMenu takes a Context. Both act on the
        // layout and flags set just above.
        TestSupport.call(config, "checkBottomItem", new Class<?>[0]);
        TestSupport.call(config, "initLeftMenu", new Class<?>[]{Context.class}, app);

        assertEquals(2, bottom.size());
        assertEquals("a", bottom.get(0).getName());
        assertEquals("d", bottom.get(1).getName());
        assertTrue(layout.getLeftConfig().getItems().isEmpty());
        assertFalse(config.isLeftMenu);
    }

    @Test
    public void leftItemValuesStayWithTheItem() {
        // The leftConfig and its leftItem each set their own divider and textSize. The assertions
        // prove that neither value overwrites the other.
        String xml = "<layoutConfig><leftConfig><divider>#111111</divider><textSize>16</textSize>"
                + "<leftItem><name>l</name><url>http://x/l</url><divider>#222222</divider><textSize>12</textSize>"
                + "<textLocation>center</textLocation></leftItem></leftConfig></layoutConfig>";
        // Overriding R.xml.layout_config with a string makes the config parse this inline XML
        // instead of the packaged file.
        LayoutConfig layout = AppConfig.getInstance(TestSupport.withSettings(app,
                Collections.<Integer, Object>singletonMap(R.xml.layout_config, xml))).layoutConfig;
        assertEquals("#111111", layout.getLeftConfig().getDivider());
        assertEquals("16", layout.getLeftConfig().getTextSize());
        LayoutItem item = layout.getLeftConfig().getItems().get(0);
        assertEquals("#222222", item.getDivider());
        assertEquals("12", item.getTextSize());
        assertEquals("center", item.getTextLocation());
    }

    @Test
    public void missingExitTypeAsksBeforeQuitting() {
        // A null exit_type resource yields exitType "0", the choice the test name describes as
        // asking before quitting.
        AppConfig config = AppConfig.getInstance(TestSupport.withSettings(app,
                Collections.<Integer, Object>singletonMap(R.string.exit_type, null)));
        assertEquals("0", config.exitType);
    }

    /**
     * The function argument fills both btnFunction and functionFlag, so passing null means the
     * item has no function at all.
     */
    private static LayoutItem item(String name, String url, String function, String icon, String iconPress) {
        LayoutItem item = new LayoutItem();
        item.setName(name);
        item.setUrl(url);
        item.setBtnFunction(function);
        item.setFunctionFlag(function);
        item.setIconNormal(icon);
        item.setIconPress(iconPress);
        return item;
    }
}
