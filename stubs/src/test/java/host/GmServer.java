/*
 * Serves /gm/ on loopback. gentoken stores a random token against the role and answers JSON with
 * an expiry one hour ahead and a two-item menu. An icon path gets a 48-pixel single-colour PNG,
 * which png() builds from filtered RGB rows, deflates and wraps in CRC-stamped chunks. Any other
 * page answers 200 only for a token it has issued, else 403. requests records each path and query
 * in order.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Loopback stand-in for the GM web server (127.0.0.1 only). GET /gm/gentoken?role=R issues a token
 * for the role and answers the gen-token response the game hands to the bridge (token, expireTime,
 * host, refer, menu with icons); GET /gm/icons/NAME.png serves a menu icon; any other /gm/ page
 * answers 200 with a page for a token it issued, 403 otherwise.
 */
public final class GmServer {
    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "path?query" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private GmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gm/", this::handle);
        server.start();
    }

    public static GmServer start() throws IOException {
        return start(0);
    }

    public static GmServer start(int port) throws IOException {
        return new GmServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> q = ParentsAuthServer.query(rawQuery);
        if (path.equals("/gm/gentoken") && q.get("role") != null) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, q.get("role"));
            String host = url() + "/gm/";
            send(ex, 200, "application/json", ("{\"token\":\"" + token + "\",\"expireTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                    + ",\"host\":\"" + host + "\",\"refer\":\"" + host + "index?token=" + token + "\",\"menu\":["
                    + "{\"id\":\"m1\",\"name\":\"Service\",\"url\":\"service\",\"icon\":\"" + host + "icons/m1.png\"},"
                    + "{\"id\":\"m2\",\"name\":\"Notice\",\"url\":\"notice?tab=1\",\"icon\":\"uni_gm_f_service\"}]}").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/gm/icons/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(48, 0x43a047));
        } else if (q.get("token") != null && tokens.containsKey(q.get("token"))) {
            send(ex, 200, "text/html", ("<html><body>GM " + path + " for role " + tokens.get(q.get("token")) + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 403, "text/plain", "bad token".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A size x size PNG of one colour. */
    static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(size);
        d.writeInt(size);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
