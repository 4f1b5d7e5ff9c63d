/*
 * Thin static wrappers over android.util.Base64; encode and encodeToString behave the same.
 */
package com.netease.mcount.device;

import android.util.Base64;

/**
 * Base64 with the flags of android.util.Base64; encode gives a String.
 */
public class Base64Codec {
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static String encode(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    /**
     * Malformed input throws IllegalArgumentException, as android.util.Base64.decode does.
     */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
