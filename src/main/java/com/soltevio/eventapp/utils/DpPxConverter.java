package com.soltevio.eventapp.utils;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels with the screen density of the device.
 */
public class DpPxConverter {

    /**
     * Rounded to the nearest pixel; a negative value gives a negative result.
     */
    public static int dpToPx(float dp) {
        // Example: 10 dp at density 1.5 gives 15 px, and 1 dp at 1.5 rounds to 2.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
