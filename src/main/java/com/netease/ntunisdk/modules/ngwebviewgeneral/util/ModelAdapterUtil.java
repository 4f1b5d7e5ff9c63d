/*
 * Reads two system properties by reflection on android.os.SystemProperties, caches them in static
 * fields through init, and uses them in isProblemVersion. That method flags environments by
 * comparing a dotted version string and the prefix of the OS release string.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.lang.reflect.Method;

public class ModelAdapterUtil {
    private static final String TAG = "Ngwebview ModelAdapterUtil";
    private static String mumuVersion;
    private static String mumuModel;

    /**
     * Returns defaultValue if reflection fails or the property is empty.
     */
    public static String getSystemProperty(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method getProperty = clazz.getDeclaredMethod("get", String.class);
            String str = (String) getProperty.invoke(null, property);
            if (!TextUtils.isEmpty(str)) {
                value = str;
            }
        } catch (Exception e) {
            NgWebviewLog.d(TAG, "Unable to read system properties");
        }
        return value;
    }

    /**
     * Must run before isProblemVersion, which reads mumuModel.
     */
    public static void init(){
        mumuVersion = getSystemProperty("nemud.player_version", "none");
        mumuModel = getSystemProperty("ro.build.version.release", "none");
        NgWebviewLog.d(TAG, "mumuVersion: " + mumuVersion);
        NgWebviewLog.d(TAG, "mumuModel: " + mumuModel);
    }

    /**
     * Returns true when the player version is below 3.5.17 and the release starts with "12", or
     * when the release starts with "6" whatever the version.
     */
    public static boolean isProblemVersion(){
        if(mumuVersion != "none" && compareVersion(mumuVersion, "3.5.17") < 0
                && mumuModel != "none" && mumuModel.startsWith("12")){
            return true;
        }
        if(mumuModel.startsWith("6")){
            return true;
        }
        return  false;
    }

    /**
     * Compares numerically segment by segment, with missing segments counted as 0. For example,
     * "3.5" against "3.5.17" gives 0 < 17, so -1, and "3.10" is greater than "3.9".
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? leadingNumber(pa[i]) : 0;
            long vb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Takes the digits before the first non-digit, at most 18 so the value fits in a long; for
     * example, "17beta" gives 17 and "x1" gives 0.
     */
    private static long leadingNumber(String part) {
        long value = 0;
        for (int i = 0; i < part.length() && i < 18; i++) {
            char c = part.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }


}
