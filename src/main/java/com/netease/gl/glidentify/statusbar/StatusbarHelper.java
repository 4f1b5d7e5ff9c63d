/*
 * Colours the status bar, choosing the colour by whether light mode could be set.
 */
package com.netease.gl.glidentify.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusbarHelper {

    /**
     * Colours the status bar; darkColor is used where the bar's icons can't be made dark, so they
     * stay readable on a light colour.
     */
    public static void setStatusBarColor(Activity activity, int color, int darkColor) {
        colorStatusBar(activity, QMUIStatusBarHelper.setStatusBarLightMode(activity) ? color : darkColor);
    }

    public static void colorStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        // Android shows the status bar colour only with the translucent flag cleared and the
        // system bar background flag set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
