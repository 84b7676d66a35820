package com.soltevio.eventapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows select tabs and build indicators differently from
 * the framework (a change is reported for any index, even one out of range); these empty shadows
 * let the framework's TabHost run as it does on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Shadows TabSpec as well, so that tab specs also run the framework's code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
