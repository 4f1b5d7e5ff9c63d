/*
 * Converts between dp or sp and pixels, preferring a density captured once by setCustomDensity
 * over the context's current one.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
    /**
     * Zero means setCustomDensity hasn't run; the helpers below then read the passed context each
     * time.
     */
    private static float sDensity;
    private static float sScaledDensity;

    /**
     * Takes the density the identify screens lay out with from the given context, so the
     * conversions below keep to it even if the app later changes its own metrics.
     */
    public static void setCustomDensity(Context context) {
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        sDensity = metrics.density;
        sScaledDensity = metrics.scaledDensity;
    }

    private static float density(Context context) {
        return sDensity != 0 ? sDensity : context.getResources().getDisplayMetrics().density;
    }

    private static float scaledDensity(Context context) {
        return sScaledDensity != 0 ? sScaledDensity : context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: at density 3,
        // 10.5 dp gives 31.5 + 0.5 = 32.
        return (int) (dipValue * density(context) + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // Rounded the same way: at density 3, 100 px gives 33.3 + 0.5, truncated to 33.
        return (int) (pxValue / density(context) + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        // The sp conversions return floats and are not rounded.
        return sp * scaledDensity(context);
    }

    public static float px2sp(Context context, float px) {
        return px / scaledDensity(context);
    }
}
