/*
 * Thin wrapper over android.util.Base64 with NO_WRAP, so encoded text has no line breaks. encode
 * works on the string's UTF-8 bytes, and decode returns raw bytes.
 */
package tv.danmaku.cc.media.player.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of strings for the stored device data.
 */
public class Base64 {
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
    }

    public static String encode(String str) {
        return android.util.Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }
}
