/*
 * Two static steps meant to be called in order: getSignSrc builds the text, then
 * hmacSHA256Signature signs it with the key.
 */
package com.netease.ntunisdk.base.utils;

import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing: the signed text is the method, the url's path and query, and the body; the
 * signature is the lower-case hex HMAC-SHA256 of it.
 */
public class Crypto {
    public static String getSignSrc(String method, String url, String body) {
        String pathAndQuery = url;
        try {
            URL u = new URL(url);
            pathAndQuery = u.getQuery() == null ? u.getPath() : u.getPath() + "?" + u.getQuery();
        } catch (Exception e) {
            // not an absolute url: sign it as given
        }
        // A null body adds nothing, so a GET without a body signs only the method and the path.
        return method.toUpperCase() + pathAndQuery + (body == null ? "" : body);
    }

    public static String hmacSHA256Signature(String key, String src) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            byte[] digest = mac.doFinal(src.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes negative bytes positive so that each byte gives exactly two
                // digits, e.g. -1 becomes ff; the 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null key or src, yields an empty string rather than an
            // exception.
            return "";
        }
    }
}
