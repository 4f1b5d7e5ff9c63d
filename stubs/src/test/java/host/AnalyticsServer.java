package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Loopback stand-in (127.0.0.1 only) for the analytics servers: the mcount config server
 * (GET /config), the client-log server (POST /client/sdk/clientlog_batch, answered
 * {"code":200} only when Gas3-Clientlog-Signature is the HMAC of the body under the log key), the
 * FCount counter API (POST /sdk/project_config, needs X-Auth-Token; its proxima_url is this
 * server's /proxima, whose gzip bodies are kept unzipped) and the HTTP-DNS service (GET / and
 * /anycast answer this server's address, GET /d answers 127.0.0.1). answer() replaces a path's reply.
 */
public final class AnalyticsServer {
    /** One request: "METHOD path?query", its headers (first values) and its body as text. */
    public static final class Request {
        public final String line;
        public final Map<String, String> headers = new ConcurrentHashMap<>();
        public final String body;

        Request(String line, String body) {
            this.line = line;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The key the client-log server checks signatures with. */
    public volatile String logKey = "";
    /** The config sent by GET /config. */
    public volatile String mcountConfig = "{\"enabled\":true,\"upload_interval\":60,\"upload_only_wifi\":false,"
            + "\"upload_batch\":50,\"max_cache_items\":1000,\"max_items_one_round\":500,\"expire_time\":604800,"
            + "\"exclude_keys\":[],\"base_transaction_id\":\"t\",\"log_level\":\"INFO\"}";

    public AnalyticsServer() throws IOException {
        this(0);
    }

    /** port 0 takes a free port. */
    public AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "AnalyticsServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public String url(String path) {
        return "http://" + address() + path;
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on, path answers code with body. */
    public void answer(String path, int code, String body) {
        answers.put(path, new Object[] {code, body});
    }

    /** Drops the replies that answer() set and the requests kept: the next test's fresh server. */
    public void reset() {
        answers.clear();
        requests.clear();
    }

    /** The requests whose line starts with prefix ("POST /proxima"). */
    public List<Request> find(String prefix) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request r : requests) {
            if (r.line.startsWith(prefix)) {
                found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] raw = readAll(ex.getRequestBody());
        boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("X-Content-Encoding"));
        Request req = new Request(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : ""),
                new String(gzip ? readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw))) : raw, StandardCharsets.UTF_8));
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k, v.get(0)));
        requests.add(req);
        int code = 200;
        String body;
        Object[] fixed = answers.get(path);
        if (fixed != null) {
            code = (Integer) fixed[0];
            body = (String) fixed[1];
        } else if (path.equals("/config")) {
            body = "{\"config\":" + mcountConfig + "}";
        } else if (path.equals("/client/sdk/clientlog_batch")) {
            String sign = ex.getRequestHeaders().getFirst("Gas3-Clientlog-Signature");
            boolean ok = ShadowMCountUtils.hmacHex(logKey.getBytes(StandardCharsets.UTF_8), raw).equals(sign);
            body = ok ? "{\"code\":200,\"status\":\"ok\"}" : "{\"code\":403,\"status\":\"bad signature\"}";
        } else if (path.equals("/sdk/project_config")) {
            boolean ok = ex.getRequestHeaders().getFirst("X-Auth-Token") != null;
            body = ok ? "{\"status\":\"ok\",\"data\":{\"proxima_url\":\"" + url("/proxima") + "\",\"proxima_auth_user\":\"user\","
                    + "\"proxima_auth_token\":\"token\",\"project_name\":\"project\",\"project_secret\":\"secret\"}}"
                    : "{\"status\":\"unauthorized\"}";
        } else if (path.equals("/anycast") || path.equals("/")) {
            body = address();
        } else if (path.equals("/d")) {
            body = "{\"ips\":[\"127.0.0.1\"],\"ttl\":600}";
        } else {
            code = 404;
            body = "";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
