/*
 * True for null or a zero-length string; a string of only spaces counts as non-empty.
 */
package tv.danmaku.cc.media.player.utils;

public class StringUtil {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
