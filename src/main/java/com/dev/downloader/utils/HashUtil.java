/*
 * Hashes a string to a 32-character lowercase hex MD5.
 */
package com.dev.downloader.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtil {
    /**
     * Lowercase hex MD5 of the UTF-8 bytes; "" when s is null.
     */
    public static String calculateMd5(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff turns a byte such as -1 into 255, so it prints as ff, two
                // digits per byte.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
