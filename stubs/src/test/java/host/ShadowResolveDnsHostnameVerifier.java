package host;

import com.netease.ntunisdk.core.network.ResolveDnsResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Host stand-in for ResolveDnsHostnameVerifier's native check: the certificate must match the resolved result's host. */
@Implements(className = "com.netease.ntunisdk.core.network.ResolveDnsHostnameVerifier")
public class ShadowResolveDnsHostnameVerifier {
    @RealObject
    private Object real;

    @Implementation
    protected boolean verify(String hostname, SSLSession session) {
        ResolveDnsResult result = ReflectionHelpers.getField(real, "result");
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(result != null ? result.host : hostname, session);
    }
}
