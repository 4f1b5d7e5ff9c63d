/*
 * Reads the rules file written during EnvManager.initSDK and compiles its "patterns" object into
 * an unmodifiable map of Pattern. The map is cached with a stamp of the file's path, modification
 * time and length, so repeated calls recompile only after the file changes. readRules parses the
 * whole file on every call and is not cached.
 */
package com.netease.environment.rules;

import android.content.Context;

import com.netease.environment.regex.Pattern;
import com.netease.environment.util.Logger2;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The review rules fetched at init: a JSON file {"version", "mask", "timeout", "patterns": {key:
 * regex}} in the app's files folder, compiled once per version of the file.
 */
public class PatternLoader {
    private static final String TAG = "PatternLoader";
    public static final String RULES_FILE = "environment_rules.json";
    /**
     * Shared cache. The initial empty stamp never equals a real one, which always includes the
     * path, so the first call loads.
     */
    private static Map<String, Pattern> patterns = Collections.emptyMap();
    private static String loadedStamp = "";

    public static File rulesFile(Context context) {
        return new File(context.getFilesDir(), RULES_FILE);
    }

    /** The rules file as JSON, or null when there is none or it cannot be read. */
    public static JSONObject readRules(Context context) {
        try {
            File file = rulesFile(context);
            return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
        } catch (Exception e) {
            Logger2.error(TAG, "bad rules file: " + e);
            return null;
        }
    }

    /** Compiled rules by key; empty when no rules were fetched. A rule that does not compile is left out. */
    public static synchronized Map<String, Pattern> loadPatterns(Context context) {
        // synchronized keeps two loads from compiling at once and updates patterns and loadedStamp
        // together.
        File file = rulesFile(context);
        // An existing file gives path@mtime/length and a missing file gives the bare path, so the
        // file appearing or vanishing forces a reload.
        String stamp = file.getAbsolutePath() + (file.isFile() ? "@" + file.lastModified() + "/" + file.length() : "");
        if (stamp.equals(loadedStamp)) {
            return patterns;
        }
        // Keeps the order in which the JSON object's keys iterator yields them.
        Map<String, Pattern> loaded = new LinkedHashMap<>();
        JSONObject rules = readRules(context);
        // No file, bad JSON or no "patterns" object leaves the map empty, and that empty result is
        // cached under the stamp too.
        JSONObject list = rules == null ? null : rules.optJSONObject("patterns");
        if (list != null) {
            for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    loaded.put(key, new Pattern(list.getString(key)));
                } catch (Exception e) {
                    Logger2.error(TAG, "rule " + key + " left out: " + e);
                }
            }
        }
        // Replaced whole rather than edited, so a map handed out earlier stays consistent and
        // cannot be changed by callers.
        patterns = Collections.unmodifiableMap(loaded);
        loadedStamp = stamp;
        return patterns;
    }
}
