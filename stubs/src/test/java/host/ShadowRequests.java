package host;

import com.netease.gpdd.fcount.network.InputReadError;
import com.netease.gpdd.fcount.network.Response;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Host stand-in for FCount's native Requests.post: the POST in Java (loopback only). */
@Implements(className = "com.netease.gpdd.fcount.network.Requests")
public class ShadowRequests {
    @Implementation
    protected Response post(String url, Map<String, String> headers, InputStream body, int connectionTimeoutMillis,
                            int readTimeoutMillis) throws IOException {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = body.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            throw new InputReadError(e.toString(), e);
        }
        HttpURLConnection conn = LoopbackHttp.open(url);
        LoopbackHttp.Answer answer = LoopbackHttp.send(conn, "POST", headers, data, connectionTimeoutMillis, readTimeoutMillis);
        Map<String, List<String>> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, String> e : answer.headers.entrySet()) {
            fields.put(e.getKey(), List.of(e.getValue()));
        }
        return new Response(answer.code, answer.message, fields, answer.body);
    }
}
