/*
 * Reads notch data from a vendor utility class that is loaded by reflection through the context's
 * class loader. Any failure, including the class being absent, is caught and the default is kept.
 * hasNotch is true only when hasNotchInScreen returns a Boolean true. getNotchHeight uses the
 * second element of the array from getNotchSize, and falls back to the status-bar height when that
 * value is missing or not positive.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;

public final class HuaweiNotchHelper extends NotchHelper {

    @Override
    public final int getNotchHeight(Context context, Window window) {
        int i = 0;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> cls = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            int[] size = (int[]) cls.getMethod("getNotchSize", new Class[0]).invoke(cls, new Object[0]);
            // Element 1 of the returned size array is taken as the height.
            i = size[1];
        } catch (Throwable t) {
        }
        return i <= 0 ? UiUtils.getStatusBarHeight(context) : i;
    }

    @Override
    public final boolean hasNotch(Context context) {
        boolean z = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> cls = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Object invoke = cls.getMethod("hasNotchInScreen", new Class[0]).invoke(cls, new Object[0]);
            z = invoke instanceof Boolean ? ((Boolean) invoke).booleanValue() : false;
        } catch (Throwable t) {
        }
        return z;
    }
}
