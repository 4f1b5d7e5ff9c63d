package host;

import com.netease.mcount.network.NameValuePair;
import com.netease.mcount.network.NetworkUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/** Host stand-in for mcount NetworkUtils's native query encoding, in Java. */
@Implements(NetworkUtils.class)
public class ShadowNetworkUtils {
    @Implementation
    protected static String a(ArrayList<NameValuePair> params, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), charset)).append('=')
                    .append(URLEncoder.encode(p.getValue() != null ? p.getValue() : "", charset));
        }
        return sb.toString();
    }
}
