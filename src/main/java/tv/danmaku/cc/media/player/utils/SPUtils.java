/*
 * Wraps one shared preferences file that Init opens once for the process. Every getter returns a
 * default and every setter does nothing until Init has run. Errors from the underlying preferences
 * are printed and swallowed rather than thrown.
 */
package tv.danmaku.cc.media.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String SWITCHER_SHARED_PREFERENCE_FILE_NAME = "com.netease.cclive.sp";
    static final String SP_KEY_SN = "key_sn";
    private static SharedPreferences sp;

    /**
     * Only the first call opens the file; later calls keep it even if given another context.
     * MODE_MULTI_PROCESS asks Android to reload values written by other processes.
     */
    public static void Init(Context ctx) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(SWITCHER_SHARED_PREFERENCE_FILE_NAME, android.content.Context.MODE_MULTI_PROCESS);
        }
    }

    public static int getSwitcherValueInt(String key) {
        int result = 0;
        if (sp != null) {
            try {
                result = sp.getInt(key, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Before Init this returns 0, not defaultVaule, unlike the String overload, which returns its
     * default.
     */
    public static int getSwitcherValueInt(String key, int defaultVaule) {
        if (sp == null) {
            return 0;
        }
        try {
            return sp.getInt(key, defaultVaule);
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultVaule;
        }
    }

    /**
     * Missing keys and an uninitialised store both yield an empty string, never null.
     */
    public static String getSwitcherValueString(String key) {
        String resultString = "";
        if (sp != null) {
            try {
                resultString = sp.getString(key, "");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return resultString;
    }

    public static String getSwitcherValueString(String key, String defaultVaule) {
        if (sp == null) {
            return defaultVaule;
        }
        try {
            return sp.getString(key, defaultVaule);
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultVaule;
        }
    }

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously. Setters
     * return before the value is persisted.
     */
    public static void setSwicherString(String key, String value) {
        if (sp != null) {
            try {
                sp.edit().putString(key, value).apply();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void setSwitcherInt(String key, int defaultValue) {
        if (sp != null) {
            try {
                sp.edit().putInt(key, defaultValue).apply();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
