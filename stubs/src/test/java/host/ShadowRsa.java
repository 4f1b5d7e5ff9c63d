package host;

import android.util.Base64;

import com.netease.ntunisdk.core.security.Rsa;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Host stand-in for Rsa's natives: SHA1withRSA verification and RSA decryption of Base64 text, in Java. */
@Implements(Rsa.class)
public class ShadowRsa {
    @Implementation
    protected static boolean doCheck(String content, String sign, String publicKey) {
        try {
            Signature s = Signature.getInstance(Rsa.SIGN_ALGORITHMS);
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, 0))));
            s.update(content.getBytes("UTF-8"));
            return s.verify(Base64.decode(sign, 0));
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected static String decrypt(String encryptedText, String privateKey) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, 0))));
            return new String(c.doFinal(Base64.decode(encryptedText, 0)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
