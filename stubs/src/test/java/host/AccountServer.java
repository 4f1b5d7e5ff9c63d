package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loopback stand-in (127.0.0.1 only) for the game's account server (gas3). Requests are POSTs of a
 * JSON body signed with X-Client-Sign (HMAC-SHA256 of "POST" + path + body under the game's log key);
 * an unsigned or wrongly signed one is refused with code 403. POST /gas3/login takes the channel's
 * login and answers code 200 with the login data worked out from it: full_uin "sdkuid@login_channel",
 * realname_msg {"age_range_v2"} (18 when the channel's realname says adult, realname_type 0, else 0)
 * and login_json (Base64 of username, chl_sdk_json from the channel's uid and session, and the
 * guardian flags, which are this server's settings); a login without gameid or sdkuid answers 400.
 * POST /gas3/refresh_realname_status answers code 200.
 */
public final class AccountServer {
    /** The guardian settings of the game's account: a test may set them before a login, a run with -Dguardian=true. */
    public static volatile boolean configEnableGuardian = Boolean.getBoolean("guardian");
    public static volatile boolean enableGuardian;
    /** Off: the login answer carries no real-name message. */
    public static volatile boolean realnameMsg = true;

    private final HttpServer server;
    private final String logKey;
    /** "path body" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private AccountServer(int port, String logKey) throws IOException {
        this.logKey = logKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gas3/", this::handle);
        server.start();
    }

    public static AccountServer start(int port, String logKey) throws IOException {
        return new AccountServer(port, logKey);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        String sign = ShadowMCountUtils.hmacHex(logKey.getBytes(StandardCharsets.UTF_8),
                ("POST" + path + body).getBytes(StandardCharsets.UTF_8));
        String reply;
        try {
            JSONObject answer = new JSONObject();
            JSONObject req = new JSONObject(body);
            if (!sign.equals(ex.getRequestHeaders().getFirst("X-Client-Sign"))) {
                answer.put("code", 403).put("msg", "bad sign");
            } else if (path.equals("/gas3/refresh_realname_status")) {
                answer.put("code", 200);
            } else if (!path.equals("/gas3/login")) {
                answer.put("code", 404).put("msg", "not found");
            } else if (req.optString("gameid").isEmpty() || req.optString("sdkuid").isEmpty()) {
                answer.put("code", 400).put("msg", "missing gameid or sdkuid");
            } else {
                String username = req.getString("sdkuid") + "@" + req.optString("login_channel");
                boolean adult = new JSONObject(req.optString("realname", "{}")).optInt("realname_type", 2) == 0;
                JSONObject login = new JSONObject().put("username", username)
                        .put("chl_sdk_json", new JSONObject().put("uid", req.getString("sdkuid")).put("session", req.optString("session")).toString())
                        .put("config_enable_guardian", configEnableGuardian).put("enable_guardian", enableGuardian);
                answer.put("code", 200).put("full_uin", username)
                        .put("realname_msg", realnameMsg ? new JSONObject().put("age_range_v2", adult ? 18 : 0).toString() : null)
                        .put("login_json", Base64.getEncoder().encodeToString(login.toString().getBytes(StandardCharsets.UTF_8)));
            }
            reply = answer.toString();
        } catch (Exception e) {
            reply = "{\"code\":400,\"msg\":\"bad request\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
