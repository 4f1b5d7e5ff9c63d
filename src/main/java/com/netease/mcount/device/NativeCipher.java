/*
 * Packs payloads for transport. `compressAndShift` deflates UTF-8 text, Base64-encodes it and
 * offsets each character by a repeating pattern. `encrypt` and `decrypt` pass the bytes of `sc`,
 * the data and a process-wide key to the native methods `b` and `a`. The static block loads the
 * native library when the class initialises, so any use of this class, even `compressAndShift`,
 * needs that library to be present. Derived keys are cached in volatile static fields after first
 * use.
 */
package com.netease.mcount.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.zip.Deflater;

public class NativeCipher {
    private static volatile byte[] secretBytes;
    private static volatile byte[] key;
    private static volatile String signature;

    /**
     * 压缩、Base64 编码后逐字符移位
     */
    public static String compressAndShift(String dataString) {
        // Returns null for null or empty input, because `deflate` gives null, and also when an
        // `IOException` occurs.
        String encodeData = null;
        try {
            byte[] bytes = deflate(dataString);
            if (bytes == null) {
                return null;
            }
            char[] chars = Base64Codec.encodeToString(bytes, 0).toCharArray();
            // The offsets repeat every 10 characters; for example, `'A'` at index 1 becomes `'A' -
            // 3 = '>'`. Reversing the output means subtracting the same offsets, then
            // Base64-decoding and inflating.
            int[] bv = new int[]{4, -3, -1, -3, 3, -2, 1, 4, 2, 2};
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                buf.append((char) (chars[i] + bv[i % bv.length]));//位移加密
            }
            encodeData = buf.toString();
        } catch (IOException e) {
            MCountUtils.logException(e);
        }
        return encodeData;
    }

    /**
     * 调用本地方法，密钥由 getKey() 生成
     */
    public static byte[] decrypt(byte[] dataBytes, String sc) {
        // `sc.getBytes` uses the default charset and throws on a null `sc`; decryption goes
        // through native `a` with the same key as `encrypt`.
        return a(sc.getBytes(), dataBytes, getKey());
    }

    /**
     * 调用本地方法，密钥由 getKey() 生成
     */
    public static byte[] encrypt(byte[] dataBytes, String sc) {
        // Mirror of `decrypt`, going through native `b`.
        return b(sc.getBytes(), dataBytes, getKey());
    }

    private static byte[] getSecret() {
        if (secretBytes != null) {
            return secretBytes;
        }
        byte[] secretLen = new byte[16];
        byte[] cache = new byte[28];
        byte[] secret = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] randomPre = new byte[8];
        Random random = new Random();
        random.nextBytes(randomPre);
        System.arraycopy(randomPre, 0, cache, 0, randomPre.length);
        cache[randomPre.length] = (byte) (byte) ((byte) "sdk1".charAt(0) - secret[0]);
        cache[randomPre.length + 1] = (byte) (byte) ((byte) "sdk1".charAt(1) - secret[8]);
        cache[randomPre.length + 2] = (byte) (byte) ((byte) "sdk1".charAt(2) - secret[1]);
        cache[randomPre.length + 3] = (byte) (byte) ((byte) "sdk1".charAt(3) - secret[9]);
        cache[randomPre.length + 4] = (byte) (byte) ((byte) "channel".charAt(0) - secret[2]);
        cache[randomPre.length + 5] = (byte) (byte) ((byte) "channel".charAt(1) - secret[10]);
        cache[randomPre.length + 6] = (byte) (byte) ((byte) "channel".charAt(2) - secret[3]);
        cache[randomPre.length + 7] = (byte) (byte) ((byte) "channel".charAt(3) - secret[11]);
        cache[randomPre.length + 8] = (byte) (byte) ((byte) "channel".charAt(4) - secret[4]);
        cache[randomPre.length + 9] = (byte) (byte) ((byte) "channel".charAt(5) - secret[12]);
        cache[randomPre.length + 10] = (byte) (byte) ((byte) "channel".charAt(6) - secret[5]);

        cache[randomPre.length + 11] = (byte) (byte) ((byte) "sdk3".charAt(0) - secret[13]);
        cache[randomPre.length + 12] = (byte) (byte) ((byte) "sdk3".charAt(1) - secret[6]);
        cache[randomPre.length + 13] = (byte) (byte) ((byte) "sdk3".charAt(2) - secret[14]);
        cache[randomPre.length + 14] = (byte) (byte) ((byte) "sdk3".charAt(3) - secret[7]);

        cache[randomPre.length + 15] = (byte) (byte) ((byte) ";".charAt(0) - secret[15]);
        cache[randomPre.length + 16] = (byte) (byte) ((byte) "sdk1".charAt(0) - secret[8]);
        cache[randomPre.length + 17] = (byte) (byte) ((byte) "channel".charAt(1) - secret[7]);
        cache[randomPre.length + 18] = (byte) (byte) ((byte) "sdk3".charAt(2) - secret[9]);
        cache[randomPre.length + 19] = (byte) (byte) ((byte) "channel".charAt(3) - secret[15]);

        System.arraycopy(cache, 8, secretLen, 0, secretLen.length);
        secretBytes = secretLen;
        return secretBytes;
    }


    /**
     * Built once and cached in `key`. The assembled text is split on `';'` and the bytes of
     * element 1, the part between the first and second separators, become the key.
     */
    private static byte[] getKey() {
        if (key != null) {
            return key;
        }
        StringBuffer keyStrBuf = new StringBuffer("page;1a8b");
        keyStrBuf.append((keyStrBuf.indexOf("iv") > 0 ? "2192" : "3292"));
        keyStrBuf.append((keyStrBuf.indexOf("pt") > 0 ? "pt" : "l1w0"));
        keyStrBuf.append((keyStrBuf.length() > 15 ? "8fe2;view-" : "view"));
        keyStrBuf.append(new Random().nextLong());
        key = keyStrBuf.toString().split(";")[1].getBytes();
        return key;
    }

    private static String getSignature() {
        String[] cataloguse = {"AE", "cbc", "ing", "CS", "a/", "b/", "c/", "d/", "e/", "CB", "EC", "s/", "pk", "add", "sub", String.valueOf(new Random().nextInt(100))};
        if (signature == null) {
            StringBuffer keyStr = new StringBuffer().append(cataloguse[0]).append(cataloguse[11]).append(cataloguse[9]).append(cataloguse[6]).append(cataloguse[12]).append(cataloguse[3]);
            StringBuffer subKeyStr = new StringBuffer(keyStr.toString().toUpperCase()).append(5).append(cataloguse[12].substring(0, 1).toUpperCase()).append(cataloguse[13]).append(cataloguse[2]);
            signature = subKeyStr.toString();
        }
        return signature;
    }


    static {
        // If the library cannot be loaded, this throws `UnsatisfiedLinkError` and class
        // initialisation fails.
        System.loadLibrary("androidmainruns");  //需要jni完成
    }


    /**
     * Produces zlib-wrapped output at the default level, or null for null or empty text. Output is
     * drained in 1 KB chunks until `finished()`, and `end()` in `finally` frees the native
     * compressor even when an exception is thrown.
     */
    public static byte[] deflate(String text) throws UnsupportedEncodingException {
        if (text == null || text.length() == 0) {
            return null;
        }
        Deflater compressor = new Deflater();
        compressor.reset();

        byte[] input = text.getBytes("UTF-8");
        compressor.setInput(input);
        compressor.finish();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] buf = new byte[1024];
        try {
            while (!compressor.finished()) {
                int i = compressor.deflate(buf);
                bos.write(buf, 0, i);
            }
        } finally {
            compressor.end();
        }
        return bos.toByteArray();
    }

    /**
     * Implemented in the loaded native library; it takes the `sc` bytes, then the data, then the
     * key.
     */
    public static native byte[] a(byte[] tbpK, byte[] data, byte[] byK);

    public static native byte[] b(byte[] tbpK, byte[] data, byte[] byK);


}
