/*
 * User-Agent that RangeInterceptor sets on each file request, including the device's Android
 * release.
 */
package com.dev.downloader.constant;

public class Version {
    public static String UA = "orbit/3.4.7 (Android " + android.os.Build.VERSION.RELEASE + ")";
}
