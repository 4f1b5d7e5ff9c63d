/*
 * Device model name, never null: empty when Build.MODEL is null.
 */
package com.netease.gl.glidentify.utils;

import android.os.Build;

public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
