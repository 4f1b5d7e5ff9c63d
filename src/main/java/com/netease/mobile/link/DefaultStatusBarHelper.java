/*
 * Status bar helper for screens with no cutout. Both immersive calls only enter immersive mode,
 * and the padding targets are ignored. The reported status bar height is always 0.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;

/**
 * A device without a cutout: immersive mode, no extra padding.
 */
public final class DefaultStatusBarHelper extends StatusBarHelper {
    @Override
    public void enableImmersive(Context context, Window window) {
        UiUtils.enterImmersiveMode(window);
    }

    @Override
    public void enableImmersiveWithViews(Context context, Window window, PaddingTarget[] paddingTargetArr) {
        UiUtils.enterImmersiveMode(window);
    }

    @Override
    public boolean isAvailable(Context context) {
        // Always true, whatever the context.
        return true;
    }

    @Override
    public int computeStatusBarHeight(Context context, Window window) {
        // NotchHelper returns the cutout height at this point; this helper reports no extra space.
        return 0;
    }
}
