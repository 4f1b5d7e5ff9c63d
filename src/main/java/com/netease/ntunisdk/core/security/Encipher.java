/*
 * Encrypts and decrypts byte arrays with AES under a 16-byte key, the MD5 of the password's UTF-8
 * bytes. It also turns objects into bytes and back with Java serialization. Every failure is
 * logged through LoggingCore and returned as null, so callers see null rather than an exception.
 */
package com.netease.ntunisdk.core.security;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption of stored values (AES keyed by the MD5 of the password) and their
 * serialization.
 */
public final class Encipher {
    private Encipher() {
    }

    public static byte[] encryptData(byte[] data, String password) {
        return crypt(Cipher.ENCRYPT_MODE, data, password);
    }

    /** Null when the data is null or does not decrypt with this password. */
    public static byte[] decryptData(byte[] data, String password) {
        return crypt(Cipher.DECRYPT_MODE, data, password);
    }

    /**
     * Both directions share this path, and a null input or password returns null before any cipher
     * work. The same password must be used both ways, since it alone fixes the key.
     */
    private static byte[] crypt(int mode, byte[] data, String password) {
        if (data == null || password == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(SecurityUtils.md5(password.getBytes("UTF-8")), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
            return null;
        }
    }

    public static byte[] rawDumpData(Object value) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            // A value that is not Serializable throws here, and the method then returns null.
            oos.writeObject(value);
            // Closing before toByteArray flushes the stream's buffered block data; without it the
            // returned bytes could be cut short.
            oos.close();
            return out.toByteArray();
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
            return null;
        }
    }

    public static Object rawLoadData(byte[] data) {
        try {
            // Null data fails while the stream is built and also comes back as null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            return in.readObject();
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
            return null;
        }
    }
}
