/*
 * Keeps one settings holder per appKey and channel pair, reached through getInstance so every
 * caller with the same pair shares its state. getConfig reads the persisted JSON once, builds a
 * ClientConfig from it and caches it; saveConfig replaces the cached object and writes it back as
 * JSON. The environment field picks which of two URLs getUrl returns, and the volatile identity
 * fields are public for other code to fill in.
 */
package com.netease.mcount.tracker;

import android.content.Context;

import com.netease.mcount.DefaultUrls;
import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.storage.ConfigStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * Keyed by the string joinWithUnderscore makes from appKey and channel, so each pair maps to
     * one shared instance.
     */
    private static final Map<String, ConfigManager> instances = new ConcurrentHashMap<>();

    private volatile ClientConfig config = null;
    public String appKey;
    public String channel;

    public boolean encryptionEnabled = false;
    public boolean encrypted = false;
    //0 线上埋点，1 测试埋点
    public int environment = 0;
    public String defaultUrl = DefaultUrls.RELEASE_URL;

    public String debugUrl = DefaultUrls.TEST_URL;

    public volatile String subAppKey;
    public volatile String appUniqueId;
    public volatile String appChannel;
    public volatile String loginChannel;
    public volatile String appVersion;
    public volatile String deviceId;

    public static long startTime = 0;
    public static long endTime = -1;

    public ConfigManager(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    /**
     * Double-checked creation: the first containsKey skips the lock on the common path, and the
     * second one inside the lock stops two threads from each putting a new instance for the same
     * key.
     */
    public static ConfigManager getInstance(String appKey, String channel) {
        String key = MCountUtils.joinWithUnderscore(appKey, channel);
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    ConfigManager t = new ConfigManager(appKey, channel);
                    instances.put(key, t);
                }
            }
        }
        return instances.get(key);
    }

    /**
     * Loads lazily on first use and caches the result. Only a JSONException falls back to a
     * default ClientConfig; any other exception from storage escapes and leaves config null, so
     * the next call tries the load again.
     */
    public ClientConfig getConfig(Context ctx) {
        if (config == null) {
            synchronized (ConfigManager.class) {
                if (config == null) {
                    try {
                        ConfigStorage configStorage = new ConfigStorage(ctx, appKey, channel);
                        String content = configStorage.load();
                        JSONObject o = new JSONObject(content);
                        config = new ClientConfig(o);
                    } catch (JSONException e) {
                        MCountUtils.logDebug(appKey, channel, "failed to load config from storage.\n" + e.getMessage());
                        config = new ClientConfig();
                    }
                }
            }
        }
        return config;
    }

    public String getUrl() {
        // Only environment 1 selects debugUrl; 0 or any other value returns defaultUrl.
        return 1 == environment ? debugUrl : defaultUrl;
    }

    public void saveConfig(Context context, ClientConfig config) {
        synchronized (this) {
            // A null argument is ignored, leaving both the cached config and the stored copy
            // unchanged.
            if (config == null) return;
            // The cache is updated before the write, so if toJson throws, this process still uses
            // the new config while storage keeps the old one.
            this.config = config;
            try {
                ConfigStorage configStorage = new ConfigStorage(context, appKey, channel);
                configStorage.save(config.toJson().toString());
            } catch (JSONException e) {
                MCountUtils.logException(e);
            }
        }
    }

    public boolean isConfigInvalid(Context ctx) {
        // Calling this can trigger the first load from storage through getConfig.
        return !getConfig(ctx).isValid();
    }

}
