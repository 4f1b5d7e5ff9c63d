/*
 * Holds the upload and logging settings, built either with defaults or from server JSON, and
 * written back as JSON with the same keys, so the saved copy can be rebuilt by the JSON
 * constructor. The defaults allow events to be stored and uploaded; isValid separates a server
 * config from the default.
 */
package com.netease.mcount.tracker;

import com.netease.mcount.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config the mcount server sends (ConfigRequest.parseConfig), kept in ConfigStorage as
 * toJson(). A config from the server carries its apiVer; the default one (apiVer 0) is not valid,
 * and its values let events be stored and uploaded until the server answers.
 */
public class ClientConfig {
    /**
     * Stays 0 until a server config sets it; isValid needs it to be positive.
     */
    public int apiVer;
    public boolean enabled = true;
    /** Milliseconds between uploads. */
    public long uploadInterval = 60 * 1000L;
    public boolean uploadOnlyWifi = false;
    /** Events per upload request. */
    public int uploadBatch = 50;
    /** Events kept at most; older ones are trimmed. */
    public int maxCacheItems = 1000;
    /** Events read per upload round. */
    public int maxItemsOneRound = 500;
    /** Seconds an event is kept. */
    public long expireTime = 7 * 24 * 3600L;
    public List<String> excludeKeys = new ArrayList<>();
    /**
     * Empty until the server supplies one.
     */
    public String baseTransactionId = "";
    /**
     * Stored as the enum name, for example "ERROR", not as an ordinal.
     */
    public String logLevel = LogLevel.DISABLED.name();
    /** Server time, seconds. */
    public long timestamp;
    public String excludeStepPattern = "";

    public ClientConfig() {
    }

    public ClientConfig(int apiVer) {
        this.apiVer = apiVer;
    }

    /**
     * The first eight keys are read with get*, so a missing or mistyped one throws JSONException
     * out of the constructor; the remaining five are optional.
     */
    public ClientConfig(JSONObject json) throws JSONException {
        apiVer = json.getInt("api_ver");
        enabled = json.getBoolean("enabled");
        uploadInterval = json.getLong("upload_interval");
        uploadOnlyWifi = json.getBoolean("upload_only_wifi");
        uploadBatch = json.getInt("upload_batch");
        maxCacheItems = json.getInt("max_cache_items");
        maxItemsOneRound = json.getInt("max_items_one_round");
        expireTime = json.getLong("expire_time");
        JSONArray keys = json.optJSONArray("exclude_keys");
        // A missing array leaves excludeKeys empty; the null check sits in the loop condition.
        for (int i = 0; keys != null && i < keys.length(); i++) {
            excludeKeys.add(keys.getString(i));
        }
        // optString gives "" for a missing key, and so does exclude_step_pattern below.
        baseTransactionId = json.optString("base_transaction_id");
        // A missing log_level falls back to DISABLED.
        logLevel = json.optString("log_level", LogLevel.DISABLED.name());
        // A missing timestamp reads as 0.
        timestamp = json.optLong("timestamp");
        excludeStepPattern = json.optString("exclude_step_pattern");
    }

    /** A config that came from the server; positive batch and interval keep the uploader running. */
    public boolean isValid() {
        // The default config has apiVer 0, so it is invalid. A config with api_ver 2,
        // upload_interval 60000 and upload_batch 50 is valid, while the same config with
        // upload_batch 0 is not.
        return apiVer > 0 && uploadInterval > 0 && uploadBatch > 0;
    }

    /** Same keys as the server's config; upload_interval is stored in milliseconds. */
    public JSONObject toJson() throws JSONException {
        // Writes every key the JSON constructor requires, so parsing this output rebuilds an equal
        // config.
        JSONObject json = new JSONObject();
        json.put("api_ver", apiVer);
        json.put("enabled", enabled);
        json.put("upload_interval", uploadInterval);
        json.put("upload_only_wifi", uploadOnlyWifi);
        json.put("upload_batch", uploadBatch);
        json.put("max_cache_items", maxCacheItems);
        json.put("max_items_one_round", maxItemsOneRound);
        json.put("expire_time", expireTime);
        json.put("exclude_keys", new JSONArray(excludeKeys));
        json.put("base_transaction_id", baseTransactionId);
        json.put("log_level", logLevel);
        json.put("timestamp", timestamp);
        json.put("exclude_step_pattern", excludeStepPattern);
        return json;
    }
}
