package host;

import com.netease.ntunisdk.core.network.ResolveDnsResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Host stand-in for ResolveDnsResult.wrap: a connection made to the resolved IP names the real host
 * in its Host header and, for https, checks the certificate against that host.
 */
@Implements(ResolveDnsResult.class)
public class ShadowResolveDnsResult {
    @RealObject
    private ResolveDnsResult real;

    @Implementation
    protected void wrap(HttpURLConnection connection) {
        connection.setRequestProperty("Host", real.host);
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier((HostnameVerifier) ReflectionHelpers.callConstructor(
                    ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.netease.ntunisdk.core.network.ResolveDnsHostnameVerifier"),
                    ReflectionHelpers.ClassParameter.from(ResolveDnsResult.class, real)));
        }
    }
}
