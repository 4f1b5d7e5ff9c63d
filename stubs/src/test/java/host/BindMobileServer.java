package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loopback stand-in (127.0.0.1 only) for the bind-mobile server's /api/bind_mobile/v3/client/
 * calls. It keeps each user's bound and history phone: query_v2 (any signed-in ticket) issues the
 * token the other calls need; send_sms issues a 6-digit code per user and phone; update with bind
 * type 1 binds the number that the one-pass token names (see QuickLogin), with bind type 2 a phone
 * whose code matches (either way the old phone becomes the history phone and the reply
 * asks for the history check, verify_type 2), 4 proves the bound phone by its code, 6 confirms
 * it; check_bound_mobile compares a number with the bound phone; update_bound_games takes the
 * update ticket with the history phone's code or number. Replies are {"code":200,...} or an error
 * code with "msg".
 */
public final class BindMobileServer {
    public static final class User {
        public String token;
        public String bound;
        public String history;
        public String updateTicket;
    }

    private static final String BASE = "/api/bind_mobile/v3/client/";
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** user|phone -> the code last sent there */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** "name k=v&..." of each call, in order */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public volatile int verifyType = 1;
    /** how long each answer waits */
    public volatile long delayMs;

    private BindMobileServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public static BindMobileServer start() throws IOException {
        return start(0);
    }

    public static BindMobileServer start(int port) throws IOException {
        return new BindMobileServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public User user(String id) {
        return users.computeIfAbsent(id, k -> new User());
    }

    /** The code last sent to phone for user, or null. */
    public String code(String userId, String phone) {
        return codes.get(userId + "|" + phone);
    }

    public static String mask(String phone) {
        if (phone == null) {
            return "";
        }
        String number = phone.substring(phone.indexOf('-') + 1);
        return number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(BASE.length());
        String raw = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
        Map<String, String> q = ParentsAuthServer.query(raw);
        calls.add(name + " " + (raw == null ? "" : raw));
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JSONObject reply;
        try {
            reply = answer(name, q);
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject error(int code, String msg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", code).put("msg", msg);
        } catch (org.json.JSONException e) {
            // both values are plain
        }
        return reply;
    }

    private JSONObject ok() throws org.json.JSONException {
        return new JSONObject().put("code", 200).put("msg", "ok");
    }

    private JSONObject answer(String name, Map<String, String> q) throws Exception {
        String userId = q.getOrDefault("user_id", "");
        if ("config".equals(name)) {
            JSONObject reply = ok().put("use_yd_sdk", 1).put("verify_type", verifyType).put("role_upgrade", 0)
                    .put("allow_oversea", 1);
            if (!"cc1".equals(q.get("country_codes_hash"))) {
                reply.put("country_codes", new JSONObject().put("hash", "cc1").put("list", new JSONArray()
                        .put(new JSONObject().put("code", "86").put("name", "China"))
                        .put(new JSONObject().put("code", "852").put("name", "Hong Kong"))));
            }
            return reply.put("yd_config", new JSONObject().put("china_mobile",
                    new JSONObject().put("title", "Carrier terms").put("url", url() + "/terms")));
        }
        if ("query_v2".equals(name)) {
            if (userId.isEmpty() || (q.getOrDefault("chl_verify_str", "").isEmpty() && q.getOrDefault("ticket", "").isEmpty())) {
                return error(1001, "not signed in");
            }
            User user = user(userId);
            user.token = UUID.randomUUID().toString();
            return ok().put("mask_bound_mobile_num", mask(user.bound)).put("mask_history_mobile_num", mask(user.history))
                    .put("login_type", 0).put("need_reverify_bound_mobile", 0).put("token", user.token)
                    .put("user_bind_status", user.bound != null ? 1 : 0);
        }
        User user = users.get(userId);
        if (user == null || user.token == null || !user.token.equals(q.get("token"))) {
            return error(1002, "bad token");
        }
        String mobile = q.getOrDefault("mobile_num", "");
        String code = q.getOrDefault("sms_code", "");
        switch (name) {
            case "send_sms": {
                String phone = resolve(user, mobile);
                if (phone.isEmpty()) {
                    return error(3000, "no phone number");
                }
                codes.put(userId + "|" + phone, String.format("%06d", random.nextInt(1000000)));
                return ok().put("msg", "sent");
            }
            case "update": {
                String bindType = q.getOrDefault("bind_type", "");
                if ("1".equals(bindType)) {
                    // the one-pass token names the business id and the line number: "id:number:uuid"
                    String[] token = q.getOrDefault("yd_token", "").split(":");
                    if (token.length != 3 || !token[0].equals(q.get("yd_business_id")) || !token[1].matches("1[0-9]{10}")
                            || q.getOrDefault("yd_access_token", "").isEmpty()) {
                        return error(3005, "bad one-pass token");
                    }
                    mobile = "86-" + token[1];
                } else if ("2".equals(bindType)) {
                    if (mobile.isEmpty() || !code.equals(code(userId, mobile))) {
                        return error(3001, "wrong SMS code");
                    }
                    codes.remove(userId + "|" + mobile);
                }
                if ("1".equals(bindType) || "2".equals(bindType)) {
                    String previous = user.bound;
                    user.bound = mobile;
                    if (previous != null && !previous.equals(mobile)) {
                        user.history = previous;
                    }
                } else if ("4".equals(bindType)) {
                    if (user.bound == null || !code.equals(code(userId, user.bound))) {
                        return error(3001, "wrong SMS code");
                    }
                } else if (!"6".equals(bindType) || user.bound == null) {
                    return error(3003, "bind type " + bindType + " not accepted");
                }
                boolean historyCheck = user.history != null;
                user.updateTicket = historyCheck ? UUID.randomUUID().toString() : "";
                return ok().put("mask_bound_mobile_num", mask(user.bound)).put("need_guide_update", historyCheck ? 1 : 0)
                        .put("verify_type", historyCheck ? 2 : 0).put("unique_history_mask_mobile_num", mask(user.history))
                        .put("update_ticket", user.updateTicket);
            }
            case "check_bound_mobile":
                return user.bound != null && user.bound.substring(user.bound.indexOf('-') + 1).equals(mobile.substring(mobile.indexOf('-') + 1))
                        ? ok().put("msg", mask(user.bound)) : error(3002, "not the linked phone");
            case "update_bound_games": {
                if (user.history == null || user.updateTicket == null || !user.updateTicket.equals(q.get("update_ticket"))) {
                    return error(3004, "bad update ticket");
                }
                boolean byCode = !code.isEmpty() && code.equals(code(userId, user.history));
                boolean byNumber = user.history.equals(q.get("history_mobile_num"));
                if (!byCode && !byNumber) {
                    return error(3001, "wrong SMS code");
                }
                user.history = null;
                user.updateTicket = null;
                return ok().put("msg", mask(user.bound));
            }
            default:
                return error(404, "no such call");
        }
    }

    /** A masked number stands for the user's bound or history phone. */
    private static String resolve(User user, String mobile) {
        if (user.history != null && mobile.equals(mask(user.history))) {
            return user.history;
        }
        if (user.bound != null && mobile.equals(mask(user.bound))) {
            return user.bound;
        }
        return mobile;
    }
}
