/*
 * Keeps one config JSON string and one transaction counter in a preferences file named after
 * appKey and channel, so each pair has its own file.
 */
package com.netease.mcount.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored config and the transaction index of one appKey/channel pair (SharedPreferences).
 */
public class ConfigStorage {
    private final SharedPreferences preferences;

    public ConfigStorage(Context context, String appKey, String channel) {
        // For example, appKey A1 and channel c2 use the file mcount_config_A1_c2.
        preferences = context.getSharedPreferences("mcount_config_" + appKey + "_" + channel, Context.MODE_PRIVATE);
    }

    /** The saved config JSON, or "" when none was saved. */
    public String load() {
        return preferences.getString("config", "");
    }

    public void save(String config) {
        // apply writes to disk in the background; a read right after still sees the new value from
        // memory.
        preferences.edit().putString("config", config).apply();
    }

    public int getTransactionIndex() {
        // Returns 0 when no index has been stored yet.
        return preferences.getInt("transaction_index", 0);
    }

    public void setTransactionIndex(int index) {
        preferences.edit().putInt("transaction_index", index).apply();
    }
}
