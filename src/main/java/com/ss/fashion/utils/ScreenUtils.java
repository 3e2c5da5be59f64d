/*
 * Screen metrics and dp conversion helpers.
 */
package com.ss.fashion.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * These are the metrics of the context's own resources, unlike getScreenWidth below.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Width of the screen in pixels, taken from the system resources, so no context is needed.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The int dp widens to float and goes through DensityUtils, so the rounding is the same as
     * there.
     */
    public static int dpToPx(Context context, int dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
