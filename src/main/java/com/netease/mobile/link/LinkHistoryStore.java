/*
 * Keeps string values in a private SharedPreferences file along with a key list, which is stored
 * as a JSON array under "head" with the most recently written key first. The constructor loads
 * that list once. getValue answers only for listed keys. putValue moves an existing key to the
 * front or inserts a new one there, and writes the value and the rewritten list in a single
 * editor.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class LinkHistoryStore {

    public final ArrayList<String> keys;
    public SharedPreferences prefs;
    /**
     * Set only when a context was given. It is set before parsing, so a malformed head list still
     * leaves it true, with whatever keys were read before the error.
     */
    public boolean ready = false;

    public LinkHistoryStore(Context context) {
        // Construction locks on the class object, while getValue and putValue lock on the
        // instance.
        synchronized (LinkHistoryStore.class) {
            keys = new ArrayList<String>();
            if (null != context) {
                prefs = context.getSharedPreferences("m_link_config", Context.MODE_PRIVATE);
                // "head" 保存按最近使用排序的键列表
                final String json = prefs.getString("head", "");
                try {
                    ready = true;
                    if (!TextUtils.isEmpty(json)) {
                        final JSONArray emArr = new JSONArray(json);
                        for (int zc = 0; zc < emArr.length(); zc++) {
                            keys.add((String)emArr.get(zc));
                        }
                    }
                } catch (Exception ex) {
                    Logger2.printException(ex);
                }
            }
        }
    }

    public final String getValue(final String key) {
        synchronized (this) {
            // A key missing from the list reads as an empty string even if the preferences file
            // holds a value for it. Every key reads as empty when the store is not ready.
            if (ready && keys.contains(key)) {
                return prefs.getString(key, "");
            }
            return "";
        }
    }

    public final boolean putValue(final String key, final String value) {
        synchronized (this) {
            boolean ret = false;
            if (ready) {
                ret = true;
                final SharedPreferences.Editor ed = prefs.edit();
                // Example: with keys [a, b], putting b gives [b, a] and putting c gives [c, a, b];
                // a key never appears twice in the list.
                if (keys.contains(key)) {
                    ed.remove(key);
                    ed.putString(key, value);
                    keys.remove(key);
                    keys.add(0, key);
                    ed.putString("head", new JSONArray(keys).toString());
                } else {
                    ed.putString(key, value);
                    keys.add(0, key);
                    ed.putString("head", new JSONArray(keys).toString());
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a getValue right after sees the new value.
                ed.apply();
            }
            // Returns false only when the store is not ready; a failed disk write is not reported
            // here.
            return ret;
        }
    }
}
