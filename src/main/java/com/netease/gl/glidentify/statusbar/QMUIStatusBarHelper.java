/*
 * Sets light status bar mode and records, in one static field, whether it has ever been set.
 */
package com.netease.gl.glidentify.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class QMUIStatusBarHelper {
    private static final int STATUS_BAR_TYPE_DEFAULT = 0;
    private static final int STATUS_BAR_TYPE_ANDROID6 = 3;
    /**
     * Shared by all activities and never reset, so once a call succeeds the type stays ANDROID6.
     */
    private static int sStatusBarType = STATUS_BAR_TYPE_DEFAULT;

    /**
     * Dark status bar icons on a light bar (Android 6 and later). Returns false where that can't be
     * set; the bar type then stays default.
     */
    public static boolean setStatusBarLightMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // ORed into the current flags, so the other system UI flags stay set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        sStatusBarType = STATUS_BAR_TYPE_ANDROID6;
        return true;
    }

    public static boolean isStatusBarTypeDefault() {
        return sStatusBarType == STATUS_BAR_TYPE_DEFAULT;
    }
}
