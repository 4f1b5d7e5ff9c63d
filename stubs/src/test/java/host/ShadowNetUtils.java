package host;

import android.net.Uri;
import android.util.Base64;

import com.netease.ntunisdk.core.httpdns.widget.NetUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/** Host stand-in for NetUtils's natives: Base64 of a name and the host of a URL, in Java. */
@Implements(NetUtils.class)
public class ShadowNetUtils {
    @Implementation
    protected static String base64Encode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    @Implementation
    protected static String getHost(String url) {
        return url == null ? null : Uri.parse(url.trim()).getHost();
    }
}
