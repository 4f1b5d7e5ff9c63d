/*
 * Converts bytes to lower-case hex and back, hashes with MD5 and draws random bytes from one
 * shared SecureRandom. For valid input, hexlify and unhexlify undo each other.
 */
package com.netease.ntunisdk.core.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Hex, MD5 and random bytes.
 */
public final class SecurityUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecurityUtils() {
    }

    /** Lower-case hex of the bytes; null gives null. */
    public static String hexlify(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops the sign bits of a negative byte. For example, 0xAB is
            // stored as -85, yields nibbles a and b, and so becomes "ab".
            out[2 * i] = HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }

    /** Bytes of a hex string; null, odd length or a non-hex digit gives null. */
    public static byte[] unhexlify(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit takes either case and returns -1 for other characters. So "0aFF"
            // gives bytes 0x0a and 0xff, while "0g" gives null.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static byte[] md5(byte[] data) {
        try {
            // The digest is always 16 bytes, the length Encipher uses as its AES key.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] random(int length) {
        byte[] out = new byte[length];
        RANDOM.nextBytes(out);
        return out;
    }
}
