/*
 * Declares key-value storage whose keys also form a newest-first sequence. peak reads the newest
 * value, pop reads and removes it, and getUDID supplies a device id for the caller.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;

import java.util.ArrayList;

/**
 * A key-value store that also keeps its keys newest first (peak, pop).
 */
public interface Store {
    boolean save(String key, String value);

    boolean contains(String key);

    ArrayList<String> getAllKeys();

    String get(String key);

    boolean delete(String key);

    boolean clear();

    String getUDID(Context context);

    String peak();

    String pop();

    int getSize();

    ArrayList<String> getAll();
}
