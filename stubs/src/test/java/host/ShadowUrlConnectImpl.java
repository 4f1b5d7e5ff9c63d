package host;

import com.netease.ntunisdk.child.protecion.core.UrlConnectImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Host stand-in for the child-protection natives of androidmainruns: the HTTP call (loopback only) and the query encoding, in Java. */
@Implements(UrlConnectImpl.class)
public class ShadowUrlConnectImpl {
    @Implementation
    protected static ArrayList<String> connect(String urlAddress, String requestMethod, HashMap<String, String> headersMap, byte[] output) {
        try {
            HttpURLConnection conn = LoopbackHttp.open(urlAddress);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(requestMethod);
            if (headersMap != null) {
                for (Map.Entry<String, String> e : headersMap.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (output != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(output);
                }
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ArrayList<String> lines = new ArrayList<>();
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        lines.add(line);
                    }
                }
            }
            return lines;
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected static String encodeQs(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (Exception e) {
            return url;
        }
        return sb.toString();
    }
}
