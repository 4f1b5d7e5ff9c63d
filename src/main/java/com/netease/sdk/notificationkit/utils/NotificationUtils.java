/*
 * Helpers for the notification kit: byte-count and speed formatting, app icon lookup, a non-zero
 * string hash, and string lookup in a chosen locale. Localization rests on static language and
 * region fields set by setLanguageCode or setLanguageAndRegion. When language is null, getString
 * reads the context's own resources; otherwise getStringByLocale builds Resources for that locale
 * and caches them under a "language_region" key. The state is static and shared, so a language
 * change affects every later lookup in the process.
 */
package com.netease.sdk.notificationkit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * 通知栏工具类.
 */
public class NotificationUtils {
    /**
     * A null value means "use the device default"; it is set together with region by the two
     * setter methods.
     */
    private static String language;
    /**
     * Filled only by getStringByLocale and never cleared, so each distinct language/region pair
     * keeps one Resources instance.
     */
    private static final HashMap<String, Resources> sCachedRes = new HashMap<String, Resources>();

    private static String region;

    /**
     * Resolves the locale used to build localized Resources, falling back to the default locale if
     * getLocale yields none.
     */
    private static Locale changeLocale() {
        Locale locale = NotificationUtils.getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Returns 0 when the package info cannot be found.
     */
    public static int getAppIconResId(Context context) {
        int resId = 0;
        try {
            String pckgName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(pckgName, 0);
            resId = info.applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Treats lastTime as a start timestamp and currSize as bytes moved since then; e.g. 2048 bytes
     * over 2000 ms gives 1024 B/s, formatted as "1.0KB".
     */
    public static String getInternetSpeed(long currSize, long lastTime) {
        long curTime = System.currentTimeMillis();
        float dur = (curTime - lastTime) / 1000f;
        long speed = (long) (currSize / dur);
        return getTransformSize(speed);
    }

    /**
     * @param lastTime 两次统计之间的时长（毫秒）
     */
    public static String getInternetSpeed(long lastSize, long currSize, long lastTime) {
        // Here lastTime is a duration, not a timestamp: lastSize 1000, currSize 6120 and 2000 ms
        // give 5120 / 2.0 = 2560 B/s, shown as "2.5KB".
        float dur = lastTime / 1000f;
        long speed = (long) ((currSize - lastSize) / dur);
        return getTransformSize(speed);
    }

    /**
     * Uses integer division at each step, so values are truncated rather than rounded.
     */
    public static String getInternetTransformSize(long package_size) {
        String unify_size = null;
        if (package_size < 1024) {
            unify_size = package_size + "B";
        } else {
            package_size = package_size / 1024;
            if (package_size < 1024) {
                unify_size = package_size + "KB";
            } else {
                package_size = package_size / 1024;
                if (package_size < 1024) {
                    package_size *= 100;
                    unify_size = (package_size / 100) + "." + (package_size % 100) + "MB";
                } else {
                    // Converts whole megabytes into hundredths of a gigabyte, e.g. 1075 MB gives
                    // 107500 / 1024 = 104, shown as "1.04GB"; the "0" pads a fraction below 10.
                    package_size = (package_size * 100) / 1024;
                    unify_size = (package_size / 100) + "." + (package_size % 100 < 10 ? "0" : "") + (package_size % 100) + "GB";
                }
            }
        }
        return unify_size;
    }

    /**
     * Only consulted while language is non-null; a null region yields a key such as "zh_null".
     */
    private static String getKey() {
        return language + "_" + region;
    }

    /**
     * 获取Locale对象.
     */
    private static Locale getLocale() {
        Locale locale = null;
        if (language == null) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(language, region);
        }
        return locale;
    }

    /**
     * Any exception, such as a missing resource id, yields an empty string instead of propagating.
     */
    public static String getString(Context context, int resId) {
        String result = "";
        try {
            if (language != null) {
                result = getStringByLocale(context, resId);
            } else {
                result = context.getResources().getString(resId);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String getStringByLocale(Context context, int id) {
        Resources res = null;
        // The key is read before the branch, so it reflects the language and region current at
        // call time.
        final String key = getKey();
        if (language == null) {
            res = context.getResources();
        } else {
            if (sCachedRes.containsKey(key)) {
                res = sCachedRes.get(key);
            } else {
                Resources origin = context.getResources();
                // Works on a copy so the app's own Configuration and Resources are left unchanged.
                Configuration conf = new Configuration(origin.getConfiguration());
                Locale locale = changeLocale();
                // On SDK 17 and below a new Resources is built directly from the assets and
                // metrics; newer versions derive it from a configuration context.
                if (Build.VERSION.SDK_INT <= 17) {
                    conf.locale = locale;
                    res = new Resources(origin.getAssets(), origin.getDisplayMetrics(), conf);
                } else {
                    conf.setLocale(locale);
                    Configuration c = conf;
                    Context localeContext = context.createConfigurationContext(c);
                    res = localeContext.getResources();
                    if (res == null) {
                        res = context.getResources();
                    }
                }
                // Cached without regard to which Context created it, so later calls with any
                // context reuse the first Resources built for this key.
                sCachedRes.put(key, res);
            }
        }
        return res.getString(id);
    }

    public static String getTransformSize(long package_size) {
        String unify_size = null;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (package_size / 1024 / 1024 / 1024 >= 1) {
            unify_size = decimalFormat.format((float) package_size / 1024 / 1024 / 1024) + "GB";
        } else if (package_size / 1024 / 1024 >= 1) {
            unify_size = decimalFormat.format((float) package_size / 1024 / 1024) + "MB";
        } else if (package_size / 1024 >= 1) {
            unify_size = decimalFormat.format((float) package_size / 1024) + "KB";
        } else {
            unify_size = package_size + "B";
        }
        return unify_size;
    }

    /**
     * Maps a hash of 0 to 1, so the result is never zero; any other hash is returned unchanged.
     */
    public static int hashCode(String s) {
        int hash = s.hashCode();
        return hash == 0 ? 1 : hash;
    }

    /**
     * Sets the pair verbatim without validation; cached entries stay, and later lookups simply use
     * the new key.
     */
    public static void setLanguageAndRegion(String lan, String reg) {
        language = lan;
        region = reg;
    }

    public static void setLanguageCode(String code) {
        // A null code leaves the current setting; any unrecognized code resets both fields to
        // null, restoring the device default. Matching ignores case, e.g. "zh_hant" gives zh/HK.
        if (code != null) {
            if ("ZH_HANS".equalsIgnoreCase(code) || "ZH_CN".equalsIgnoreCase(code)) {
                language = "zh";
                region = "CN";
            } else if ("ZH_HANT".equalsIgnoreCase(code) || "ZH_HK".equalsIgnoreCase(code)) {
                language = "zh";
                region = "HK";
            } else if ("ZH_TW".equalsIgnoreCase(code)) {
                language = "zh";
                region = "TW";
            } else if ("EN".equalsIgnoreCase(code)) {
                language = "en";
                region = "US";
            } else if ("JA".equalsIgnoreCase(code)) {
                language = "ja";
                region = "JP";
            } else if ("KO".equalsIgnoreCase(code)) {
                language = "ko";
                region = "KR";
            } else if ("PT".equalsIgnoreCase(code)) {
                language = "pt";
                region = "PT";
            } else if ("RU".equalsIgnoreCase(code)) {
                language = "ru";
                region = "RU";
            } else if ("DE".equalsIgnoreCase(code)) {
                language = "de";
                region = "DE";
            } else if ("ES".equalsIgnoreCase(code)) {
                language = "es";
                region = "ES";
            } else if ("TH".equalsIgnoreCase(code)) {
                language = "th";
                region = "TH";
            } else if ("VI".equalsIgnoreCase(code)) {
                language = "vi";
                region = "VN";
            } else if ("TR".equalsIgnoreCase(code)) {
                language = "tr";
                region = "TR";
            } else if ("HI".equalsIgnoreCase(code)) {
                language = "hi";
                region = "IN";
            } else if ("IN".equalsIgnoreCase(code)) {
                language = "in";
                region = "ID";
            } else if ("FR".equalsIgnoreCase(code)) {
                language = "fr";
                region = "FR";
            } else {
                language = null;
                region = null;
            }
        }
    }
}
