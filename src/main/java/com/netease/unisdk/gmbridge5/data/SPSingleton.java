/*
 * Caches one wrapper per preference file name and hands out writers that save every put on its
 * own. get is synchronized over the shared map, so two threads asking for the same name get the
 * same object.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * One object per preference file. commitMode writes synchronously, applyMode in the background.
 */
public class SPSingleton {
    private static final HashMap<String, SPSingleton> sInstances = new HashMap<String, SPSingleton>();
    private final SharedPreferences mPreferences;

    private SPSingleton(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static synchronized SPSingleton get(String name, Context context) {
        SPSingleton singleton = sInstances.get(name);
        if (singleton == null) {
            // The application context is used, so the cached object never holds on to an Activity.
            singleton = new SPSingleton(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
            sInstances.put(name, singleton);
        }
        return singleton;
    }

    /**
     * Reading a key stored with another type throws ClassCastException, as SharedPreferences does.
     */
    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    /**
     * Each Writer call opens a fresh editor and saves it at once, so two puts are two separate
     * writes, not one batch.
     */
    public Writer commitMode() {
        return new Writer(true);
    }

    public Writer applyMode() {
        return new Writer(false);
    }

    public class Writer {
        private final boolean mCommit;

        Writer(boolean commit) {
            mCommit = commit;
        }

        public void putLong(String key, long value) {
            save(mPreferences.edit().putLong(key, value));
        }

        public void putString(String key, String value) {
            save(mPreferences.edit().putString(key, value));
        }

        private void save(SharedPreferences.Editor editor) {
            if (mCommit) {
                // commit blocks until the write is done, and its boolean result is ignored; apply
                // returns at once and writes in the background.
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }
}
