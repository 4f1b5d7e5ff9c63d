package host;

import com.netease.environment.bridge.NativeCaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Host stand-in for the review SDK's native download: GET url (loopback only on the host) and, on
 * HTTP 200, write the body to path. Answers the HTTP status, or the error.
 */
@Implements(NativeCaller.class)
public class ShadowNativeCaller {
    @Implementation
    protected static String OooO00o(String url, String path, int connectTimeout, int readTimeout) {
        try {
            URL target = new URL(url);
            if (!target.getHost().equals("127.0.0.1") && !target.getHost().equals("localhost")) {
                return "refused: only loopback on the host";
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            int code = connection.getResponseCode();
            if (code == 200) {
                File tmp = new File(path + ".part");
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                Files.move(tmp.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            connection.disconnect();
            return String.valueOf(code);
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }
}
