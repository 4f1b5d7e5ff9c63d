/*
 * Reads a string resource under an overriding locale, by building a configuration context with
 * that locale, when one was set; otherwise reads it from the context as is.
 */
package com.netease.ntunisdk.modules.permission.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The permission texts in the language the game chose (setLanguageAndRegion), else in the device's.
 */
public class PermissionTextUtils {
    /**
     * Static and shared by all callers, so one setLanguageAndRegion call changes every later
     * getString.
     */
    private static String language;
    private static String region;

    /** A null language makes getString use the context's own resources. */
    public static void setLanguageAndRegion(String lan, String reg) {
        language = lan;
        region = reg;
    }

    public static String getString(Context context, int resId) {
        try {
            if (language == null) {
                return context.getResources().getString(resId);
            }
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            // A null region gives a language-only locale such as "fr"; with a region it becomes
            // e.g. "pt" plus "BR".
            conf.setLocale(region == null ? new Locale(language) : new Locale(language, region));
            return context.createConfigurationContext(conf).getResources().getString(resId);
        } catch (Exception e) {
            // Any failure, such as an unknown resId, returns an empty string instead of throwing.
            return "";
        }
    }
}
