/*
 * Reports thread and build facts for the voice engine's logs and device checks, all read from
 * Thread and android.os.Build.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.os.Build;

import com.netease.cc.org.webrtc.Logging;

import java.util.Arrays;

/**
 * Device facts the audio manager decides by.
 */
public final class WebRtcAudioUtils {
    // Models whose OpenSL ES output is known to misbehave.
    private static final String[] BLACKLISTED_OPEN_SL_ES_MODELS = new String[] {};

    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    public static void logDeviceInfo(String tag) {
        Logging.d(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE
                + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE + ", Id: " + Build.ID
                + ", Hardware: " + Build.HARDWARE + ", Manufacturer: " + Build.MANUFACTURER
                + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT);
    }

    /**
     * True for the goldfish or ranchu hardware names, or any brand starting with generic_; all
     * comparisons are exact and case-sensitive.
     */
    public static boolean runningOnEmulator() {
        return Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu") || Build.BRAND.startsWith("generic_");
    }

    /**
     * JELLY_BEAN_MR1 is API level 17, so level 17 and above answer true.
     */
    public static boolean runningOnJellyBeanMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Compares Build.MODEL exactly, case included, against each listed model name.
     */
    public static boolean deviceIsBlacklistedForOpenSLESUsage() {
        return Arrays.asList(BLACKLISTED_OPEN_SL_ES_MODELS).contains(Build.MODEL);
    }
}
