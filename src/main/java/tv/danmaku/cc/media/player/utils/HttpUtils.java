/*
 * Sends one HTTP GET with fixed timeouts and a player-versioned User-agent, and returns only the
 * status code. Any failure before a response leaves the code at 0. Every non-200 result is logged
 * under the IJKMEDIA tag.
 */
package tv.danmaku.cc.media.player.utils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tv.danmaku.cc.media.player.IjkMediaPlayer;
import tv.danmaku.cc.media.player.log.CCLog;

public class HttpUtils {
    /**
     * Milliseconds, so connect and read each wait up to 10 seconds.
     */
    private final static int DEFAULT_TIMEOUT = 10000;

    static public int Get(String httpUrl){
        HttpURLConnection conn = null;
        // Remains 0 when the URL is malformed or the connection fails before a status line
        // arrives.
        int code = 0;
        try {
            URL url = new URL(httpUrl);
            conn = (HttpURLConnection) url.openConnection();
            /* 设置连接超时时间 */
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            /* 设置读取数据超时时间 */
            conn.setReadTimeout(DEFAULT_TIMEOUT);
            conn.setRequestMethod("GET");

            String ua = "ADPlayer-" + IjkMediaPlayer.SDK_VERSION;
            conn.setRequestProperty("User-agent", ua);

            conn.connect();
            // Only the status is read; the response body is never consumed before disconnecting.
            code = conn.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: a 404 logs "[Error] <url> 404", and a failed connection logs the url with 0.
        if (code != 200) {
            CCLog.i("IJKMEDIA", String.format("[Error] %s %d", httpUrl, code));
        }
        return code;
    }
}
