package host;

import com.netease.mobile.link.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in for the phone-link module's native HTTP client: method 0 sends the body as a GET
 * query, 1 as a POST form, with the given headers, to loopback hosts only (LoopbackHttp.open). A
 * failed connection answers null, as the native client does.
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    @Implementation
    protected static NativeBridge.NativeResult a(int method, String url, HashMap body, ArrayList keys, ArrayList values) {
        try {
            StringBuilder form = new StringBuilder();
            for (Object o : body.entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                if (e.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(String.valueOf(e.getKey()), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
            }
            HashMap<String, String> headers = new HashMap<>();
            for (int i = 0; i < keys.size(); i++) {
                headers.put(String.valueOf(keys.get(i)), String.valueOf(values.get(i)));
            }
            HttpURLConnection conn = LoopbackHttp.open(method == 0 && form.length() > 0 ? url + "?" + form : url);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (method != 0) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            NativeBridge.NativeResult result = new NativeBridge.NativeResult();
            result.code = conn.getResponseCode();
            try (InputStream in = result.code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                result.data = in == null ? new byte[0] : in.readAllBytes();
            }
            result.headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    result.headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            conn.disconnect();
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
