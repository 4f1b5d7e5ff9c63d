/*
 * Static wrapper over one private SharedPreferences file named after this class. init must run
 * first, because until then every call logs an error and does nothing or returns the default.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpUtil {

    private static final String NAME = SpUtil.class.getName();

    private static SharedPreferences sp;

    /**
     * Arguments alternate key, value. For example, append("a", "1", "b", null) stores a=1 and
     * removes b. A trailing key with no value is ignored, and pairs with an empty key are skipped.
     */
    public static void append(String... kvs) {
        if (sp == null) {
            LogUtil.e(NAME, "not init");
            return;
        }
        if (kvs == null || kvs.length <= 0) {
            LogUtil.e(NAME, "invalid pass params kvs");
            return;
        }
        boolean k = true;
        String key = null;
        SharedPreferences.Editor editor = sp.edit();
        for (String value : kvs) {
            if (!k) {
                if (!TextUtils.isEmpty(key)) {
                    if (value == null) {
                        editor.remove(key);
                    } else {
                        editor.putString(key, value);
                    }
                }
            }
            key = value;
            k = !k;
        }
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    public static String getString(String key, String defaultValue) {
        if (sp == null) {
            LogUtil.e(NAME, "not init");
            return defaultValue;
        }
        if (TextUtils.isEmpty(key)) {
            LogUtil.e(NAME, "invalid pass params key");
            return defaultValue;
        }
        return sp.getString(key, defaultValue);
    }

    /**
     * Only the first context is used, and later calls keep the existing instance.
     */
    public static void init(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SpUtil.class.getName(), Context.MODE_PRIVATE);
        }
    }

}
