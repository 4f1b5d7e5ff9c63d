/*
 * Fetches client configuration with a GET to /config and turns the reply's config object into a
 * ClientConfig. buildParams assembles query parameters from the app key, env fields, device id and
 * agent properties, then appends any extra pairs that ExtraParams loads for the context.
 * fetchConfig runs the inherited send and parses the reply. Any failure, whether in the request or
 * a missing or mistyped field, becomes a single ApiCallException.
 */
package com.netease.mcount.upload.base;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.LogLevel;
import com.netease.mcount.network.NameValuePair;
import com.netease.mcount.network.StringParam;
import com.netease.mcount.tracker.ClientConfig;
import com.netease.mcount.upload.ApiCallException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends BaseRequest {

    public ConfigRequest(Context context, String appKey, String subAppKey) {
        super(context, appKey, subAppKey);
    }

    @Override
    protected String getPath() {
        return "/config";
    }

    @Override
    protected int getMethod() {
        // GET with query parameters
        return 0;
    }

    @Override
    protected ArrayList<NameValuePair> buildParams() {
        final ArrayList<NameValuePair> params = new ArrayList<>();
        // API version 2 is the same number passed to the ClientConfig built in parseConfig.
        params.add(new StringParam("api_ver", String.valueOf(2)));
        params.add(new StringParam("app_key", appKey));
        // sub_app_key and app_unique_id are included only when the env value is non-empty.
        if (!TextUtils.isEmpty(env.subAppKey)) {
            params.add(new StringParam("sub_app_key", env.subAppKey));
        }
        params.add(new StringParam("sdk_version", "a1.6.0"));
        params.add(new StringParam("device_id", deviceId));
        if (!TextUtils.isEmpty(env.appUniqueId)) {
            params.add(new StringParam("app_unique_id", env.appUniqueId));
        }
        // Uses the env value when non-empty, otherwise the agent property; app_channel and
        // login_channel are always added, even when both sources are empty.
        String appChannel = !TextUtils.isEmpty(env.appChannel) ? env.appChannel : ClientLogAgent.getInst().getPropStr("APP_CHANNEL");
        params.add(new StringParam("app_channel", appChannel));
        String loginChannel = !TextUtils.isEmpty(env.loginChannel) ? env.loginChannel : ClientLogAgent.getInst().getPropStr("LOGIN_CHANNEL");
        params.add(new StringParam("login_channel", loginChannel));

        params.add(new StringParam("gdpr", String.valueOf(0)));

        // Extras are appended after the fixed parameters, so an extra key that repeats a fixed
        // name adds a second pair instead of replacing it.
        addExtraParams(params);

        return params;
    }

    private void addExtraParams(ArrayList<NameValuePair> params) {
        JSONObject extra = ExtraParams.load(context);
        Iterator<String> keys = extra.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!TextUtils.isEmpty(key)) {
                params.add(new StringParam(key, extra.optString(key)));
            }
        }
    }

    /**
     * Every exception, ApiCallException included, is rewrapped into a new ApiCallException that
     * keeps only the message, so the original cause is dropped.
     */
    public ClientConfig fetchConfig() throws ApiCallException  {
        final JSONObject json;
        try {
            json = send();
            final JSONObject c = json.getJSONObject("config");
            return parseConfig(c);
        } catch (Exception e1) {
            throw new ApiCallException(e1.getMessage());
        }
    }

    private static ClientConfig parseConfig(JSONObject json) throws JSONException {
        ClientConfig config = new ClientConfig(2);

        config.enabled = json.getBoolean("enabled");
        // Multiplying by 1000L widens to long before the product, so 60 becomes 60000 ms and large
        // second counts cannot overflow an int.
        config.uploadInterval = json.getInt("upload_interval") * 1000L; // seconds to milliseconds
        config.uploadOnlyWifi = json.getBoolean("upload_only_wifi");
        config.uploadBatch = json.getInt("upload_batch");
        config.maxCacheItems = json.getInt("max_cache_items");
        config.maxItemsOneRound = json.getInt("max_items_one_round");
        config.expireTime = json.getLong("expire_time");
        config.excludeKeys = new ArrayList<>();
        // exclude_keys is optional; when it is absent, excludeKeys stays an empty, non-null list.
        JSONArray keys = json.optJSONArray("exclude_keys");
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                config.excludeKeys.add(keys.getString(i));
            }
        }
        config.baseTransactionId = json.getString("base_transaction_id");
        // These last three fields are optional: log level defaults to DISABLED's name, timestamp
        // to the current time in seconds, and the step pattern to an empty string.
        config.logLevel = json.optString("log_level", LogLevel.DISABLED.name());
        config.timestamp = json.optLong("timestamp", System.currentTimeMillis() / 1000); // seconds
        config.excludeStepPattern = json.optString("exclude_step_pattern");

        return config;
    }
}
