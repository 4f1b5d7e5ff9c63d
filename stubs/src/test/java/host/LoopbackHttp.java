package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HTTP transport of the analytics shadows (what the native libraries do), in Java. It reaches
 * loopback addresses only (by name, with no lookup): any other host fails as unknown, so no run
 * leaves the machine.
 */
public final class LoopbackHttp {
    public static final class Answer {
        public int code;
        public String message;
        public byte[] body;
        public HashMap<String, String> headers = new HashMap<>();
    }

    private LoopbackHttp() {
    }

    /** Opens a connection to url after checking that its host is a loopback address. */
    public static HttpURLConnection open(String url) throws IOException {
        URL u = new URL(url);
        String host = u.getHost();
        if (!(host.startsWith("127.") || host.equals("localhost") || host.equals("[::1]") || host.equals("::1"))) {
            throw new UnknownHostException(u.getHost() + " (loopback only)");
        }
        return (HttpURLConnection) u.openConnection();
    }

    /**
     * Sends the request on conn and reads the answer, error bodies included. A failure to connect
     * is a ConnectException; later failures are other IOExceptions.
     */
    public static Answer send(HttpURLConnection conn, String method, Map<String, String> headers, byte[] body,
                              int connectTimeout, int readTimeout) throws IOException {
        conn.setConnectTimeout(connectTimeout > 0 ? connectTimeout : 10000);
        conn.setReadTimeout(readTimeout > 0 ? readTimeout : 10000);
        conn.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        boolean output = body != null && "POST".equals(method);
        conn.setDoOutput(output);
        try {
            conn.connect();
        } catch (IOException e) {
            ConnectException failed = new ConnectException(e.toString());
            failed.initCause(e);
            throw failed;
        }
        if (output) {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        Answer answer = new Answer();
        answer.code = conn.getResponseCode();
        answer.message = conn.getResponseMessage();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                answer.headers.put(e.getKey(), e.getValue().get(0));
            }
        }
        InputStream in = answer.code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) {
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
        }
        answer.body = out.toByteArray();
        conn.disconnect();
        return answer;
    }
}
