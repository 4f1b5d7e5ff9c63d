package host;

import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/** Host stand-in for core.network.Utils's native query encoding, in Java. */
@Implements(Utils.class)
public class ShadowUtils {
    @Implementation
    protected static String encodeQs(ArrayList<KeyValuePair> pairs, String charSet) throws UnsupportedEncodingException {
        if (pairs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (KeyValuePair p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.key, charSet)).append('=').append(URLEncoder.encode(p.value != null ? p.value : "", charSet));
        }
        return sb.toString();
    }
}
