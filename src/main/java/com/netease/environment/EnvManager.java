/*
 * Call initSDK before reviewing. It stores the context, game id, secret and host in SettingsStore,
 * has NativeCaller write the rules file, then caches the rules JSON as a string and compiles its
 * patterns through PatternLoader. Each review parses that cached string for its timeout, runs
 * WordReplacer on the original and the TextConverter-converted text in the shared pool, and waits
 * at most that long for a ResultBuilder answer.
 */
package com.netease.environment;

import android.content.Context;

import com.netease.environment.bridge.NativeCaller;
import com.netease.environment.filter.WordReplacer;
import com.netease.environment.rules.PatternLoader;
import com.netease.environment.settings.ErrorReporter;
import com.netease.environment.settings.SettingsStore;
import com.netease.environment.util.Logger2;
import com.netease.environment.util.ResultBuilder;
import com.netease.environment.util.TextConverter;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The text review SDK: fetches the game's review rules from the review server at init, then
 * reviews nicknames and chat words against them. Answers are ResultBuilder JSON: 200 pass, 206
 * masked text, 100 when the review outlasts the rules' time limit.
 */
public class EnvManager {
    private static final String TAG = "EnvManager";
    private static final String SDK_VERSION = "2.0.0";
    /**
     * Review time limit in milliseconds when there are no rules or they lack "timeout".
     */
    private static final long DEFAULT_TIMEOUT_MS = 1000;
    /**
     * A cached pool: each review takes an idle thread or a new one, and threads idle for sixty
     * seconds are reclaimed.
     */
    private static final ExecutorService reviewer = Executors.newCachedThreadPool();

    public static void enableLog(boolean enable) {
        SettingsStore.setDebugMode(enable);
        // Logger2 gates only debug lines; errors are logged either way.
        Logger2.setEnabled(enable);
    }

    /**
     * Fetches the rules (GET host/rules?game_id=..[&sign=HMAC-SHA256(secret, game_id)]) into the
     * rules file and takes over their mask text and version. Keeps the rules of an earlier fetch
     * when this one fails.
     */
    public static void initSDK(Context context, String gameId, String secret, String host) {
        // Settings are stored before the fetch, so they hold even when the fetch below throws.
        SettingsStore.setContext(context);
        SettingsStore.setClientId(gameId);
        SettingsStore.setSecret(secret);
        SettingsStore.setHost(host);
        try {
            // Only the game id is URL-encoded; host is prepended as given, so a trailing slash on
            // it would yield a double slash before rules.
            String url = host + "/rules?game_id=" + URLEncoder.encode(gameId, "UTF-8");
            if (SettingsStore.isSignatureEnabled()) {
                // The signature covers the raw, unencoded game id, and its lowercase hex needs no
                // encoding.
                url += "&sign=" + sign(secret, gameId);
            }
            // The returned status is only logged. Success is judged by whether a readable rules
            // file exists afterwards, which includes one left by an earlier fetch.
            String status = NativeCaller.request(url, PatternLoader.rulesFile(context).getAbsolutePath());
            Logger2.debug(TAG, "rules fetch: " + status);
            JSONObject rules = PatternLoader.readRules(context);
            if (rules != null) {
                if (rules.has("mask")) {
                    SettingsStore.setMaskText(rules.getString("mask"));
                }
                // Stored as text; rules() parses it again on every review and version query.
                SettingsStore.setConfigValue(rules.toString());
                // Recompiles only when the file's stamp changed since the last load.
                PatternLoader.loadPatterns(context);
                SettingsStore.setReady(true);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "init");
        }
        SettingsStore.setTimestamp(System.currentTimeMillis());
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** The version of the rules in use; "" before any were fetched. */
    public static String getRegularVersion() {
        // Reads the cached config string, not the file, so a file changed after init is not seen
        // until the next initSDK.
        JSONObject rules = rules();
        return rules == null ? "" : rules.optString("version", "");
    }

    public static String reviewNicknameV2(String nickname) {
        return review(nickname);
    }

    public static String reviewWordsV2(String level, String channel, String content) {
        // level and channel only go to the debug log; the text gets the same review as a nickname.
        Logger2.debug(TAG, "review words level " + level + " channel " + channel);
        return review(content);
    }

    /** Keeps the game's extra info (a JSON object); answers "success" or why it was refused. */
    public static String setExtraInfo(String extra) {
        // Parsed only to validate: the raw string is what gets stored, and arrays or plain text
        // are refused.
        try {
            new JSONObject(extra);
        } catch (Exception e) {
            return "extra info is not a JSON object";
        }
        SettingsStore.setInputText(extra);
        return "success";
    }

    private static JSONObject rules() {
        String config = SettingsStore.getConfigValue();
        try {
            return config == null ? null : new JSONObject(config);
        } catch (Exception e) {
            return null;
        }
    }

    private static String review(final String content) {
        final Context context = SettingsStore.getContext();
        // Nothing to review, or no context from initSDK, passes at once with regularId "-1" and
        // trace R_0, without touching the pool.
        if (content == null || content.isEmpty() || context == null) {
            return ResultBuilder.build(200, "pass", "-1", "R_0");
        }
        final String formatContent = TextConverter.convert(content);
        JSONObject rules = rules();
        // Example: rules with "timeout": 300 give a 300 ms limit; no rules, or no such key, give
        // 1000 ms.
        long timeout = rules == null ? DEFAULT_TIMEOUT_MS : rules.optLong("timeout", DEFAULT_TIMEOUT_MS);
        Future<String> task = reviewer.submit(() -> WordReplacer.replaceWords(context, content, formatContent));
        try {
            return task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker; matching through this SDK's Pattern then fails
            // at its next character read instead of running on.
            task.cancel(true);
            return ResultBuilder.build(100, "time out", "-1", "R_7");
        } catch (Exception e) {
            ErrorReporter.report(e, "review");
            return ResultBuilder.buildError(e, "R_8");
        }
    }

    /**
     * Lowercase hex of HMAC-SHA256 over the UTF-8 data, 64 characters. %02x needs no 0xff mask
     * here because the formatter prints a negative byte such as -1 as ff.
     */
    private static String sign(String secret, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
