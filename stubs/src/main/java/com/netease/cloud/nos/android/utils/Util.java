package com.netease.cloud.nos.android.utils;

import android.content.Context;

/**
 * Stand-in for the object-storage client's store of upload contexts (to resume an upload); an
 * empty value forgets one.
 */
public class Util {

    public static void setData(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        context.getSharedPreferences("nos_upload_context", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
