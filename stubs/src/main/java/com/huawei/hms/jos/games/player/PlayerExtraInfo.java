package com.huawei.hms.jos.games.player;

import org.json.JSONObject;

/** Stands in for the player's real-name record (JSON with isAdult). */
public class PlayerExtraInfo {
    private final boolean isAdult;

    public PlayerExtraInfo(String json) {
        boolean adult = false;
        try {
            adult = new JSONObject(json).optBoolean("isAdult");
        } catch (Exception e) {
            // an unreadable record counts as not adult
        }
        isAdult = adult;
    }

    public boolean getIsAdult() {
        return isAdult;
    }
}
