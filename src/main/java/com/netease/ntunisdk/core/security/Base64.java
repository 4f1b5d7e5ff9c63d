/*
 * Hands decoding and encoding straight to android.util.Base64, so callers pass that class's flag
 * constants, and bad input raises its IllegalArgumentException.
 */
package com.netease.ntunisdk.core.security;

/**
 * Base64 with the flags of android.util.Base64.
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
