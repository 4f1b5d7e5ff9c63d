/*
 * Backs a Store with one private SharedPreferences file plus a separate in-memory list of keys.
 * That list alone sets the order for peak, pop, getAll and getSize, while values and contains read
 * the file. The two agree only while every change goes through this object. Writes use commit, so
 * each returns whether it reached disk.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.core.security.UDIDLib;

import java.util.ArrayList;

/**
 * A Store in one SharedPreferences file. Keys are ordered newest first from the moment of their
 * last save in this process; keys found in the file at start come after them.
 */
public class SinglePreference implements Store {
    private final SharedPreferences preferences;
    private final ArrayList<String> keys = new ArrayList<>();
    protected final String gameId;

    public SinglePreference(Context context, String name, String gameId) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.gameId = gameId;
        // Keys already in the file join the list in the order the file's map yields them, which
        // reflects no save order.
        keys.addAll(preferences.getAll().keySet());
    }

    @Override
    public synchronized boolean save(String key, String value) {
        // Removing first keeps each key once in the list. Saving a, b, then a again gives [a, b],
        // with a newest.
        keys.remove(key);
        keys.add(0, key);
        return preferences.edit().putString(key, value).commit();
    }

    @Override
    public synchronized boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public synchronized ArrayList<String> getAllKeys() {
        return new ArrayList<>(keys);
    }

    @Override
    public synchronized String get(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public synchronized boolean delete(String key) {
        keys.remove(key);
        return preferences.edit().remove(key).commit();
    }

    @Override
    public synchronized boolean clear() {
        keys.clear();
        return preferences.edit().clear().commit();
    }

    @Override
    public String getUDID(Context context) {
        return UDIDLib.getUDID(context, gameId);
    }

    @Override
    public synchronized String peak() {
        // An empty list gives null; otherwise it returns the newest key's value and leaves it in
        // place.
        return keys.isEmpty() ? null : get(keys.get(0));
    }

    @Override
    public synchronized String pop() {
        if (keys.isEmpty()) {
            return null;
        }
        String key = keys.get(0);
        String value = get(key);
        // delete drops the key from both the list and the file, so the next pop moves on to the
        // next newest key.
        delete(key);
        return value;
    }

    @Override
    public synchronized int getSize() {
        return keys.size();
    }

    @Override
    public synchronized ArrayList<String> getAll() {
        ArrayList<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(get(key));
        }
        return values;
    }
}
