/*
 * Reports a notch when the package manager lists the vendor's screen feature string, and treats
 * any error as no notch. The notch height is taken to be the status bar height.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;

public final class OppoNotchChecker extends NotchHelper {
    @Override // com.netease.mobile.link.NotchHelper
    public final boolean hasNotch(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
            return false;
        }
    }

    @Override // com.netease.mobile.link.NotchHelper
    public final int getNotchHeight(Context context, Window window) {
        return UiUtils.getStatusBarHeight(context);
    }
}
