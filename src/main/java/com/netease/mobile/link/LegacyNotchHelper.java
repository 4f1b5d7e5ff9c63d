/*
 * Notch helper for older devices. hasNotch is true only below API 28, and only when
 * UiUtils.getMiuiNotch returns 1; an exception makes it false. getNotchHeight reads the platform
 * "notch_height" dimen resource, and uses the status-bar height when that resource is absent,
 * zero, or the lookup throws.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.os.Build;
import android.view.Window;

public final class LegacyNotchHelper extends NotchHelper {

    @Override
    public final boolean hasNotch(Context context) {
        try {
            return Build.VERSION.SDK_INT < 28 ? 1 == UiUtils.getMiuiNotch() : false;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public final int getNotchHeight(Context context, Window window) {
        int i;
        try {
            int identifier = context.getResources().getIdentifier("notch_height", "dimen", "android");
            i = identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
        } catch (Throwable t) {
            i = 0;
        }
        return i <= 0 ? UiUtils.getStatusBarHeight(context) : i;
    }
}
