/*
 * Static helpers: four log wrappers over android.util.Log, a network check, emulator and root
 * heuristics, and the Android id lookup. The network and id helpers catch their own failures and
 * answer false or null rather than throwing, so callers need no try block for them.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Logging and device helpers of the SDK layer. isDebug follows the DEBUG_MODE prop (SdkMgr sets it).
 */
public class UniSdkUtils {
    public static boolean isDebug = false;

    /**
     * String.valueOf turns a null msg into the text "null", which keeps a null message from
     * reaching Log; the other three wrappers do the same.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // getSystemService may answer null. A null manager and no active network both count as
            // offline, and isConnected is true only for a network that can pass data.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            w("UniSDK UniSdkUtils", "isNetworkAvailable: " + e);
            return false;
        }
    }

    /** True when the build properties are those of an emulator image. */
    public static boolean isEmulator(Context context) {
        // Any one matching property is enough; for example, a MODEL of "Android SDK built for x86"
        // matches even when FINGERPRINT looks like a real device.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("vbox86p");
    }

    /** True when an su binary is on one of the usual paths or the build is signed with test keys. */
    public static boolean isDeviceRooted() {
        // Build.TAGS can be null, hence the null check before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // Only the file's existence is tested; the binary is never run.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The device's Android id, or null when the system gives none. */
    public static String getUnisdkDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty id is also mapped to null, so callers have a single not-found value.
            return TextUtils.isEmpty(id) ? null : id;
        } catch (Exception e) {
            w("UniSDK UniSdkUtils", "getUnisdkDeviceId: " + e);
            return null;
        }
    }
}
