/*
 * Turns an algorithm name into an object that hashes a whole byte array and returns the digest as
 * lowercase hex text. createImpl matches the name without regard to case. The standard digests
 * share one MessageDigest wrapper, while CRC32 and the xxHash variants have their own classes.
 */
package com.dev.downloader.hash;

import com.dev.downloader.utils.LogUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.CRC32;

public class HashBytesFactory {
    /**
     * Unrecognised names fall through to MD5, and a null name throws NullPointerException on the
     * first equalsIgnoreCase call.
     */
    public static HashBytesInterface createImpl(String algorithm) {
        if (algorithm.equalsIgnoreCase("sha1")) {
            return new HashBytesSha1();
        }
        if (algorithm.equalsIgnoreCase("sha256")) {
            return new HashBytesSha256();
        }
        if (algorithm.equalsIgnoreCase("sha512")) {
            return new HashBytesSha512();
        }
        if (algorithm.equalsIgnoreCase("crc") || algorithm.equalsIgnoreCase("crc32")) {
            return new HashBytesCrc();
        }
        if (algorithm.equalsIgnoreCase("xxhash32") || algorithm.equalsIgnoreCase("xxhash")) {
            return new HashBytesXxHash32();
        }
        if (algorithm.equalsIgnoreCase("xxhash64")) {
            return new HashBytesXxHash64();
        }
        return new HashBytesMd5();
    }

    public static class HashBytesMDBase implements HashBytesInterface {
        protected MessageDigest digest;

        /**
         * If the platform lacks the algorithm, the failure is only logged and digest stays null,
         * which getResult then reports as an empty string.
         */
        HashBytesMDBase(String algorithm) {
            try {
                digest = MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.w("HashBytes-" + algorithm, "" + e);
            }
        }

        /**
         * 转换为小写十六进制字符串
         *
         * @param bs 输入的byte数组
         * @return 返回十六进制字符串
         */
        private String toHex(byte[] bs) {
            // Signum 1 reads the bytes as an unsigned number, and a width of twice the byte count
            // restores leading zeros, so a 16-byte MD5 digest always formats as 32 characters.
            BigInteger bi = new BigInteger(1, bs);
            return String.format("%0" + (bs.length << 1) + "X", bi).toLowerCase(Locale.US);
        }

        @Override
        public String getResult(byte[] content) {
            if (digest == null) {
                return "";
            }
            digest.update(content);
            // digest() also resets the MessageDigest, so the next call hashes only its own array.
            return toHex(digest.digest());
        }
    }

    public static class HashBytesMd5 extends HashBytesMDBase  {
        HashBytesMd5() {
            super("MD5");
        }
    }

    public static class HashBytesSha1 extends HashBytesMDBase  {
        HashBytesSha1() {
            super("SHA-1");
        }
    }

    public static class HashBytesSha256 extends HashBytesMDBase  {
        HashBytesSha256() {
            super("SHA-256");
        }
    }

    public static class HashBytesSha512 extends HashBytesMDBase  {
        HashBytesSha512() {
            super("SHA-512");
        }
    }

    public static class HashBytesCrc implements HashBytesInterface {
        private final CRC32 crc32 = new CRC32();

        @Override
        public String getResult(byte[] content) {
            crc32.update(content);
            // Long.toHexString drops leading zeros, so a checksum of 0x0000abcd comes out as abcd
            // rather than eight digits.
            return Long.toHexString(crc32.getValue());
        }

    }

    public static class HashBytesXxHash32 implements HashBytesInterface {
        protected XxHashingInterface xxHashing;

        HashBytesXxHash32() {
            xxHashing = XxHashingManager.createInstance(32);
        }

        @Override
        public String getResult(byte[] content) {
            xxHashing.update(content, 0, content.length);
            return xxHashing.getResult();
        }
    }

    /**
     * super() first builds a 32-bit hasher, which the next line replaces with a 64-bit one.
     */
    public static class HashBytesXxHash64 extends HashBytesXxHash32 {
        HashBytesXxHash64() {
            super();
            xxHashing = XxHashingManager.createInstance(64);
        }
    }
}
