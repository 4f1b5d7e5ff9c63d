package host;

import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlClient;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Host stand-in for UrlClient's native transport: the HTTP request in Java (loopback only), through
 * the resolved IP when a ResolveDnsResult is given; failures come back as UrlException (2 server
 * unreachable, 3 read error, 4 protocol error, 6 no peer certificate).
 */
@Implements(UrlClient.class)
public class ShadowUrlClient {
    @Implementation
    protected static UrlResponse a(UrlMethod method, String url, HashMap<String, String> headers, byte[] postData,
                                   int connectTimeout, int socketTimeout, ResolveDnsResult resolveDnsResult) throws UrlException {
        try {
            String target = resolveDnsResult != null && resolveDnsResult.url != null ? resolveDnsResult.url : url;
            HttpURLConnection conn = LoopbackHttp.open(target);
            if (resolveDnsResult != null) {
                resolveDnsResult.wrap(conn);
            }
            LoopbackHttp.Answer answer = LoopbackHttp.send(conn, method.methodName, headers, postData, connectTimeout, socketTimeout);
            return new UrlResponse(answer.code, answer.body, answer.headers);
        } catch (MalformedURLException | ProtocolException e) {
            throw new UrlException(4, e.toString());
        } catch (SSLPeerUnverifiedException e) {
            throw new UrlException(6, e.toString());
        } catch (UnknownHostException | ConnectException e) {
            throw new UrlException(e.getCause() instanceof SSLPeerUnverifiedException ? 6 : 2, e.toString());
        } catch (IOException e) {
            throw new UrlException(3, e.toString());
        }
    }
}
