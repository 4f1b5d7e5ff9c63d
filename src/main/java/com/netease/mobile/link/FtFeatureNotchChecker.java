/*
 * Detects a notch by loading android.util.FtFeature through the context's class loader. It looks
 * for a method named isFeatureSupport, in any letter case, that returns true for the argument 32.
 * The notch height is taken to be the status bar height.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;

import java.lang.reflect.Method;

public final class FtFeatureNotchChecker extends NotchHelper {
    @Override // com.netease.mobile.link.NotchHelper
    public final boolean hasNotch(Context context) {
        try {
            Class cls = context.getClassLoader().loadClass("android.util.FtFeature");
            Method[] methods = cls.getMethods();
            if (methods == null) {
                return false;
            }
            // Any reflection error gives false rather than an exception: a missing class is caught
            // by the outer block, and a failed or non-Boolean invoke by the inner one.
            for (Method method : methods) {
                if (method != null) {
                    try {
                        if (method.getName().equalsIgnoreCase("isFeatureSupport") && ((Boolean) method.invoke(cls, 32)).booleanValue()) {
                            return true;
                        }
                    } catch (Throwable e) {
                        return false;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override // com.netease.mobile.link.NotchHelper
    public final int getNotchHeight(Context context, Window window) {
        return UiUtils.getStatusBarHeight(context);
    }
}
