package host;

import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Host stand-in for the identity HTTP client of the engine library (HttpUtils' natives): the JSON
 * POST of postHttpsInternal, done in Java, with the SDK's headers (token, client type, version,
 * scene). Only loopback hosts are reached; any other host fails as with no network (null). In
 * strict mode a reply other than 200 also gives null.
 */
@Implements(HttpUtils.class)
public class ShadowHttpUtils {

    @Implementation
    protected static String postHttpsInternal(String url, String value, boolean ignoreCodeStrictMode) {
        try {
            URL target = new URL(url);
            if (!"127.0.0.1".equals(target.getHost()) && !"localhost".equals(target.getHost())) {
                System.out.println("identify http: no network for " + url);
                return null;
            }
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            setHeaders(conn);
            byte[] body = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            if (!ignoreCodeStrictMode && code != 200) {
                return null;
            }
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8").trim();
        } catch (Exception e) {
            System.out.println("identify http: " + url + " failed: " + e);
            return null;
        }
    }

    private static void setHeaders(HttpURLConnection conn) {
        String sdkToken = GLIdentifyProfile.getSDKToken();
        if (sdkToken != null) {
            conn.setRequestProperty("X-Sdk-Token", sdkToken);
        }
        conn.setRequestProperty("X-Client-Type", GLIdentifyProfile.getClientType());
        conn.setRequestProperty("X-Sdk-Version", GLIdentifyProfile.getSDKVersion());
        conn.setRequestProperty("X-Scene", GLIdentifyProfile.getSCENE());
    }
}
