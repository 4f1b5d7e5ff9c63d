/*
 * Reads the display cutout from the decor view's root insets, reporting none below API 28, for a
 * null activity, or before the view is attached.
 */
package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Display cutout of the activity's window (API 28+): whether there is one, and its size as
 * {width, height} of the cutout band (0 when none).
 */
public class CutoutUtil {
    public static boolean hasCutout(Activity activity) {
        return getCutout(activity) != null;
    }

    public static int[] getCutoutWidthHeight(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        if (cutout == null) {
            return new int[]{0, 0};
        }
        // The larger side inset counts, e.g. left 0 and right 80 give width 80; top and bottom
        // give height the same way.
        int width = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
        int height = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
        return new int[]{width, height};
    }

    private static DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < 28 || activity == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        // Null until the decor view is attached to a window, so calls made too early see no
        // cutout.
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
