package host;

import com.netease.unisdk.gmbridge5.data.DataManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Host stand-in for the GM menu-icon download native of androidmainruns: the HTTP GET, in Java. */
@Implements(DataManager.class)
public class ShadowDataManager {
    @Implementation
    protected boolean downloadIcon(String iconUrl, File backFile) {
        try {
            HttpURLConnection conn = LoopbackHttp.open(iconUrl);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(backFile)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
