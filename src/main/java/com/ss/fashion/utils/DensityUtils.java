/*
 * Converts layout sizes from dp to pixels.
 */
package com.ss.fashion.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * Converts density-independent pixels to pixels for the screen of the context, rounded to the
     * nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds the value: 1dp at density 1.5 is 1.5, plus 0.5 gives
        // 2.0, which casts to 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
