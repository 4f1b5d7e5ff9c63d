/*
 * Holds one launcher alias entry's name, icon name and enabled flag, and turns it into JSON with
 * the flag stored under isEnabled.
 */
package com.netease.ntunisdk.switchlaunchicon;

import org.json.JSONException;
import org.json.JSONObject;

public class IconAlias {
    public String iconName;
    public String name;
    public boolean enabled;

    public static JSONObject toJson(IconAlias alias) throws JSONException {
        JSONObject res = new JSONObject();
        res.putOpt("name", alias.name);
        res.putOpt("iconName", alias.iconName);
        res.putOpt("isEnabled", alias.enabled);
        return res;
    }
}
