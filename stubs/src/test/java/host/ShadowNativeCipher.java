package host;

import com.netease.mcount.device.NativeCipher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Host stand-in for NativeCipher's natives: a symmetric cipher of this stand-in's own (AES keyed by
 * the MD5 of the two key parts it is given); b encrypts, a decrypts.
 */
@Implements(NativeCipher.class)
public class ShadowNativeCipher {
    @Implementation
    protected static byte[] a(byte[] tbpK, byte[] data, byte[] byK) {
        return aes(Cipher.DECRYPT_MODE, tbpK, data, byK);
    }

    @Implementation
    protected static byte[] b(byte[] tbpK, byte[] data, byte[] byK) {
        return aes(Cipher.ENCRYPT_MODE, tbpK, data, byK);
    }

    private static byte[] aes(int mode, byte[] k1, byte[] data, byte[] k2) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(k1);
            md5.update(k2);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(md5.digest(), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
