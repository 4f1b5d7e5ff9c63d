package host;

import com.netease.mcount.device.MCountUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Host stand-in for MCountUtils's natives, in Java: the device-id digest (MD5) and the client-log
 * signature (HMAC-SHA256 of the message keyed with the log key, lower-case hex).
 */
@Implements(MCountUtils.class)
public class ShadowMCountUtils {
    @Implementation
    protected static byte[] a(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected static String a(byte[] keyBytes, byte[] messageBytes) {
        return hmacHex(keyBytes, messageBytes);
    }

    /** Lower-case hex HMAC-SHA256; also how the stand-in client-log server checks the header. */
    public static String hmacHex(byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(message)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
