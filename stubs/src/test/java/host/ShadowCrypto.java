package host;

import com.netease.ntunisdk.core.security.Crypto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Host stand-in for Crypto's natives: AES in Java (CBC with the IV, ECB without one); the IV is a
 * fixed 16 bytes of this stand-in's own.
 */
@Implements(Crypto.class)
public class ShadowCrypto {
    private static final byte[] IV = "host-crypto-iv-0".getBytes();

    @Implementation
    protected static byte[] a() {
        return IV.clone();
    }

    @Implementation
    protected static byte[] a(byte[] key, byte[] data, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, key, data, iv, "AES/CBC/PKCS5Padding");
    }

    @Implementation
    protected static byte[] a(byte[] key, byte[] data, byte[] iv, String transformation) {
        return aes(Cipher.DECRYPT_MODE, key, data, iv, transformation);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data, byte[] iv, String transformation) {
        try {
            String t = iv == null ? transformation.replace("/CBC/", "/ECB/") : transformation;
            Cipher cipher = Cipher.getInstance(t);
            if (iv == null) {
                cipher.init(mode, new SecretKeySpec(key, "AES"));
            } else {
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
