/*
 * The immersive calls and the status bar height are fixed here. Subclasses supply only the cutout
 * check and its height. With views, the window goes immersive first, and then
 * applyStatusBarPadding pads the targets.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;

/**
 * A maker-specific way to find a display cutout: available when the device reports one, and the
 * status bar padding is the cutout's height.
 */
public abstract class NotchHelper extends StatusBarHelper {
    public abstract boolean hasNotch(Context context);

    public abstract int getNotchHeight(Context context, Window window);

    @Override
    public final boolean isAvailable(Context context) {
        return hasNotch(context);
    }

    @Override
    public final int computeStatusBarHeight(Context context, Window window) {
        // The height used for padding is exactly the cutout height from the subclass.
        return getNotchHeight(context, window);
    }

    @Override
    public final void enableImmersive(Context context, Window window) {
        UiUtils.enterImmersiveMode(window);
    }

    @Override
    public final void enableImmersiveWithViews(Context context, Window window, PaddingTarget[] paddingTargetArr) {
        UiUtils.enterImmersiveMode(window);
        // Padding is applied after immersive mode is on.
        applyStatusBarPadding(context, window, paddingTargetArr);
    }
}
