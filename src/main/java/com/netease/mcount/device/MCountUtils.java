/*
 * Static helpers for the analytics code. They cover event JSON building, conversion of
 * segmentation arrays and maps, hex and Base64 encoding, and timestamps corrected with
 * ConfigManager's timing fields. They also cover permission and class checks, and a signature
 * computed by a native method. The static initializer loads the native library when the class
 * initializes, which happens before any native method here can be called.
 */
package com.netease.mcount.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mcount.tracker.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MCountUtils {

    static {
        // Runs once when the class initializes; if loading fails, class initialization fails and
        // none of these helpers can be used.
        System.loadLibrary("androidmainruns");
    }

    /**
     * Concatenates with no null handling, so ("open", "home") gives "open_home" and (null, "home")
     * gives "null_home".
     */
    public static String joinWithUnderscore(String event_id, String event_label) {
        return event_id + "_" + event_label;
    }

    public static final void logMessage(String message) {
    }

    /**
     * Keys shorter than six characters, or empty ones, go to logMessage. Longer keys are logged
     * verbosely only when the ConfigManager instance for this key and tag has encryptionEnabled
     * set, with the first six key characters appended to the tag.
     */
    public static final void logDebug(String appKey, String tag, String message) {
        if (!TextUtils.isEmpty(appKey) && appKey.length() >= 6) {
            if (ConfigManager.getInstance(appKey, tag).encryptionEnabled) {
                Log.v("MCountDebug - " + tag + appKey.substring(0, 6), message);
            }
        } else {
            logMessage(appKey + " " + message);
        }
    }

    public static native byte[] a(byte[] data);

    /**
     * Each byte is masked with 0xFF so negative bytes are not sign-extended; for example -1
     * becomes "ff" rather than "ffffffff".
     */
    public static String toHex(byte[] bs) {
        StringBuffer mdString = new StringBuffer();
        for (int i = 0; i < bs.length; i++) {
            // Pads single-digit values so every byte yields two characters; 0x0A gives "a", which
            // becomes "0a".
            if (Integer.toHexString(0xFF & bs[i]).length() == 1) {
                mdString.append("0");
            }
            mdString.append(Integer.toHexString(0xFF & bs[i]));
        }
        return mdString.toString();
    }

    /**
     * Falls back to the wall clock until ConfigManager.startTime is positive.
     */
    public static long getCorrectedTime() {
        long time = System.currentTimeMillis();
        if (ConfigManager.startTime > 0) {
            // Builds the time from the monotonic clock plus the stored offset. With startTime
            // 1,000,000, endTime 500 and elapsedRealtime 2,000, the result is 1,001,500.
            time = SystemClock.elapsedRealtime() + ConfigManager.startTime - ConfigManager.endTime;
        }

        return time;
    }

    /**
     * Builds the event JSON holding the step, the key and the segmentation.
     */
    public static JSONObject buildEventJson(String event_id,
                                       String event_label,
                                       Map<String, Object> segments) {
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("step", event_id);
            JSONObject rawInfo = new JSONObject();
            rawInfo.put("key", event_label);
            rawInfo.put("segmentation", new JSONObject(segments));
            eventJson.put("raw_info", rawInfo);
        } catch (JSONException e) {
            // On failure the object is returned with whatever fields were already put.
            MCountUtils.logException(e);
        }

        return eventJson;
    }

    /**
     * Reads the array as alternating key and value: {"a", 1, "b", 2} gives {a=1, b=2}. A null
     * array or an odd length such as {"a", 1, "b"} gives an empty map. Keys go through
     * String.valueOf, so a null key becomes "null", and a repeated key keeps its last value.
     */
    public static Map<String, Object> toMap(Object[] segmentation) {
        Map<String, Object> map = new HashMap<>();
        if (segmentation != null && segmentation.length % 2 == 0) {
            for (int i = 0; i < segmentation.length; i += 2) {
                map.put(String.valueOf(segmentation[i]), segmentation[i + 1]);
            }
        }

        return map;
    }

    /**
     * A null map gives null, not an empty object.
     */
    public static JSONObject mapToJson(Map<String, Object> data) {
        if (data == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            try {
                // Keys must be non-null because they are trimmed. " a" and "a" land on the same
                // JSON key, and whichever the map iterates last wins.
                json.put(entry.getKey().trim(), entry.getValue());
            } catch (JSONException e) {
                MCountUtils.logException(e);
            }
        }

        return json;
    }

    public static String getUriLastSegment(String url) {
        Uri uri = Uri.parse(url);

        return uri.getLastPathSegment();
    }

    /**
     * Class.forName also initializes the class it finds.
     */
    public static boolean classExists(String className) {
        boolean exists = false;

        try {
            Class.forName(className);

            exists = true;
        } catch (Exception e) {
            //ignore
        } catch (Throwable e) {
            // Errors such as linkage failures reach here and are logged; ordinary exceptions like
            // a missing class only leave the result false.
            logException(e);
        }

        return exists;
    }

    /**
     * Checks the permission for this app's own package; any exception from the package manager
     * yields false.
     */
    public static boolean hasPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        boolean hasPermission = false;

        try {
            hasPermission = pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            MCountUtils.logException(e);
        }

        return hasPermission;
    }

    public static boolean isWifiNetwork(Context context) {
        // The context is not used; the literal comes first, so a null network type simply gives
        // false.
        return "wifi".equals(DeviceIdentity.getNetworkType());
    }

    /**
     * This method will add all the keys and values in other into obj.
     * In case one or more of the keys in other exist in obj, {@link JSONObject#putOpt(String, Object)}
     * will overwrite its value with the value from other. Entries with a null key or value are skipped.
     */
    public static void putOptAll(final JSONObject obj, final Map<String, Object> other) {
        if (other == null) {
            return;
        }
        for (final String key : other.keySet()) {
            try {
                obj.putOpt(key, other.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only 200 and 201 count as success; other 2xx codes such as 204 return false.
     */
    public static boolean isSuccessStatus(int responseCode) {
        return responseCode == 200 || responseCode == 201;
    }

    private static native String a(byte[] keyBytes, byte[] messageBytes);

    /**
     * Both arguments must be non-null. Their UTF-8 bytes are passed to the native method, and ""
     * is returned only if UTF-8 encoding is unsupported, which the Java platform requires it never
     * to be.
     */
    public static String computeSignature(String signingKey, String message) {
        String signature = "";

        try {
            byte[] keyBytes = signingKey.getBytes("UTF-8");
            byte[] messageBytes = message.getBytes("UTF-8");
            signature = a(keyBytes, messageBytes);
        } catch (UnsupportedEncodingException e) {
            logException(e);
        }

        return signature;
    }

    public static String getCurrentDate() {
        // A new formatter is created per call because SimpleDateFormat instances are not
        // thread-safe. The date comes from the corrected time in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(new Date(MCountUtils.getCorrectedTime()));
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(new Date(MCountUtils.getCorrectedTime()));
    }

    /**
     * Null passes through unchanged. getBytes and new String use the platform default charset, so
     * encodeString and decodeString round-trip only with that charset.
     */
    public static String encodeString(String raw) {
        return raw == null ? null : Base64Codec.encode(raw.getBytes(), 2);
    }

    public static String decodeString(String raw) {
        return raw == null ? null : new String(Base64Codec.decode(raw, 2));
    }

    /**
     * Writes the high nibble then the low nibble as lowercase ASCII, so the output is twice the
     * input length; 0xAB becomes 'a', 'b'.
     */
    private static byte[] bytesToHexChars(byte[] bytes) {
        byte[] hex = new byte[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] result = new byte[bytes.length * 2];

        for(int j = 0; j < bytes.length; ++j) {
            int v = bytes[j] & 255;
            result[j * 2] = hex[v >>> 4];
            result[j * 2 + 1] = hex[v & 15];
        }

        return result;
    }

    /**
     * True whenever the HttpDnsAgent class cannot be loaded, including when it exists but throws
     * during initialization.
     */
    public static boolean isHttpDnsAbsent() {
        return !classExists("com.netease.ntunisdk.core.httpdns.HttpDnsAgent");
    }

    public static void logException(Throwable throwable) {
    }
}
