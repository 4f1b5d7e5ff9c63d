/*
 * Holds the link config reply and parses its zone list and carrier terms; level defaults to 1 and
 * guideLinks starts empty.
 */
package com.netease.mobile.link;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the config call: one-pass switch, verify level, area codes and carrier terms.
 */
public final class ConfigResponse {
    /** use_yd_sdk: 1 = one-pass may be used */
    public int status;
    public int level = 1;
    public boolean smsEnabled;
    public boolean hasPairs;
    /**
     * pairs stays null until assigned, and parsePairs needs a non-null list to add into.
     */
    public ArrayList<PhoneZone> pairs;
    /** hash of the area-code list */
    public String serviceUrl;
    public HashMap<String, GuideLink> guideLinks = new HashMap<>();

    /**
     * Only status 1 counts as enabled; 0 or any other value means off.
     */
    public boolean isEnabled() {
        return status == 1;
    }

    /**
     * Items of {"code":"852","name":"Hong Kong"} into zones; a null array adds nothing.
     */
    public static void parsePairs(JSONArray list, ArrayList<PhoneZone> pairs) {
        if (list == null) {
            return;
        }
        // Items that are not objects are skipped; a missing code or name becomes an empty string.
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                pairs.add(new PhoneZone(item.optString("code"), item.optString("name")));
            }
        }
    }

    /**
     * The carrier's terms {"title","url"} under key in yd_config, or null when absent.
     */
    public GuideLink parseGuideLink(String key, JSONObject ydConfig) {
        // ydConfig must not be null; a key whose value is not an object also gives null.
        JSONObject item = ydConfig.optJSONObject(key);
        if (item == null) {
            return null;
        }
        GuideLink link = new GuideLink();
        link.key = key;
        // A missing title or url becomes an empty string, so a returned link never holds null for
        // either.
        link.title = item.optString("title");
        link.url = item.optString("url");
        return link;
    }

    public static final class GuideLink {
        public String key;
        public String title;
        public String url;
    }
}
