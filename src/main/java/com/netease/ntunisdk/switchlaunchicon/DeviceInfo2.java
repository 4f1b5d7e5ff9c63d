/*
 * Reads brand and model from android.os.Build. A device counts as a Google device when its brand
 * equals pixel or google, ignoring case.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.os.Build;

/**
 * @Description 设备信息(2)
 */

public class DeviceInfo2 {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isGoogleDevice() {
        final String brand = getBrand();
        return "pixel".equalsIgnoreCase(brand) || "google".equalsIgnoreCase(brand);
    }
}
