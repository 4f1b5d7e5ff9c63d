/*
 * Wraps one private SharedPreferences file, "environment_settings", behind static helpers visible
 * only inside the settings package. Each call looks the preferences up again from the context
 * passed in.
 */
package com.netease.environment.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored switches and strings. Without a context, reads give the default and writes
 * are dropped.
 */
class LocalStore {
    private static final String NAME = "environment_settings";

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static boolean readBoolean(Context context, String key, boolean def) {
        SharedPreferences sp = prefs(context);
        // A key stored with another type makes getBoolean throw ClassCastException.
        return sp == null ? def : sp.getBoolean(key, def);
    }

    static void writeBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = prefs(context);
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        if (sp != null) sp.edit().putBoolean(key, value).apply();
    }

    static String readString(Context context, String key, String def) {
        SharedPreferences sp = prefs(context);
        return sp == null ? def : sp.getString(key, def);
    }

    static void writeString(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) sp.edit().putString(key, value).apply();
    }
}
