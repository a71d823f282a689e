package com.telvolio.webapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts tab indicators on the host instead of its TabWidget;
 * these empty shadows take its place so that the framework's TabHost runs as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Likewise empty, so the framework's TabSpec code runs too.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
