/*
 * Loads event mapping definitions from an asset JSON file into one nested map per appKey and
 * channel pair. The outer key is each top-level name in the file, and the inner map groups that
 * name's array of mapping objects by their eventType field. readMappingJson returns plain JSON
 * directly and treats anything else as Base64 ciphertext to decrypt with appKey. When the pair's
 * ConfigManager has encryptionEnabled set but encrypted unset, it instead writes an encrypted
 * Base64 copy to the app's files directory and parses the plaintext. loadMapping merges into the
 * existing map, while reloadMapping clears it first.
 */
package com.netease.mcount.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.device.Base64Codec;
import com.netease.mcount.device.FileUtils;
import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.device.NativeCipher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMapping {

    private static final Map<String, EventMapping> instances = new ConcurrentHashMap<>();

    /**
     * Outer key is the top-level name from the mapping file; inner key is eventType. It is a plain
     * HashMap, and getMappings hands out this same object for callers to read and change.
     */
    private Map<String, Map<String, JSONArray>> mappings = new HashMap<>();

    private String appKey;

    private String channel;

    public EventMapping(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    public static EventMapping getInstance(String appKey, String channel) {
        String key = MCountUtils.joinWithUnderscore(appKey, channel);
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    EventMapping t = new EventMapping(appKey, channel);
                    instances.put(key, t);
                }
            }
        }
        return instances.get(key);
    }

    /**
     * 按事件类型分类
     */
    private static Map<String, JSONArray> groupByEventType(JSONArray jsonArray) {
        // Example: [{eventType:"click",a:1},{eventType:"view"},{eventType:"click",a:2}] gives
        // {"click":[first, third], "view":[second]}, keeping file order inside each group.
        Map<String, JSONArray> result = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject mappings = jsonArray.getJSONObject(i);
                String eventType = mappings.getString("eventType");
                JSONArray eventJsons = result.get(eventType);
                if (eventJsons != null) {
                    eventJsons.put(mappings);
                } else {
                    eventJsons = new JSONArray();
                    eventJsons.put(mappings);
                    result.put(eventType, eventJsons);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Merges: a name present in the file replaces that name's groups, and names not in the file
     * keep their earlier groups.
     */
    public static void loadMapping(Context context, String appKey, String channel, String mappingFile) {
        EventMapping instance = EventMapping.getInstance(appKey, channel);
        Map<String, Map<String, JSONArray>> mappings = instance.getMappings();
        parseMapping(context, appKey, channel, mappingFile, mappings);
    }

    private static void parseMapping(Context context, String appKey, String channel, String mappingFile, Map<String, Map<String, JSONArray>> mappings) {
        try {
            JSONObject mappingJson = readMappingJson(context, appKey, channel, mappingFile);
            if (mappingJson != null) {
                Iterator<String> keys = mappingJson.keys();
                while (keys.hasNext()) {
                    String mapping = keys.next();
                    // If any top-level value is not an array, getJSONArray throws and the loop
                    // stops; names stored before that point stay in the map.
                    JSONArray jsonArray = mappingJson.getJSONArray(mapping);
                    Map<String, JSONArray> mappingByEvent = groupByEventType(jsonArray);
                    mappings.put(mapping, mappingByEvent);
                }
            }
        } catch (Exception e) {
            MCountUtils.logException(e);
        }
    }

    public static void reloadMapping(Context context, String appKey, String channel, String mappingFile) {
        EventMapping instance = EventMapping.getInstance(appKey, channel);
        Map<String, Map<String, JSONArray>> mappings = instance.getMappings();
        // Clearing first drops names that are no longer in the file; if parsing then fails, the
        // map is left empty.
        mappings.clear();
        parseMapping(context, appKey, channel, mappingFile, mappings);
    }

    private static JSONObject readMappingJson(Context context, String appKey, String channel, String mappingFile) throws IOException, JSONException {
        // A null or empty file name means no mappings, and parseMapping then changes nothing.
        if (TextUtils.isEmpty(mappingFile)) {
            return null;
        }
        String mappingJson = FileUtils.readStream(context.getAssets().open(mappingFile));
        // In this branch mappingJson stays plaintext, so the method still returns the parsed
        // plaintext at the end after writing the encrypted copy.
        if (ConfigManager.getInstance(appKey, channel).encryptionEnabled &&
                !ConfigManager.getInstance(appKey, channel).encrypted) {
            //配置文件明文, 且需要加密, 输出加密文件
            final String out = "mcount_" + MCountUtils.getCurrentDate() + ".json";
            byte[] cipherContent = NativeCipher.encrypt(mappingJson.getBytes(), appKey);
            String content = Base64Codec.encode(cipherContent, 0);
            FileUtils.writeToPath(context.getFilesDir().getPath() + "/" + out, content);
            MCountUtils.logDebug(appKey, channel, String.format("当前映射文件未加密，发布时请将%s文件内容为进行加密，替换为%s文件内容~", mappingFile, out));
        } else {
            JSONObject jsonObject;
            try {
                // Plain JSON is tried first; only when parsing fails is the content treated as
                // Base64 ciphertext.
                jsonObject = new JSONObject(mappingJson);
                return jsonObject;
            } catch (JSONException e) {
                //ignore
            }
            String cipherString = mappingJson;
            byte[] cipherContent = Base64Codec.decode(cipherString, 0);
            // The decrypted bytes are turned into a String with the platform default charset and
            // parsed at the end; if they are not valid JSON, that JSONException reaches the
            // caller.
            mappingJson = new String(NativeCipher.decrypt(cipherContent, appKey));
        }

        return new JSONObject(mappingJson);
    }

    public Map<String, Map<String, JSONArray>> getMappings() {
        return mappings;
    }
}
