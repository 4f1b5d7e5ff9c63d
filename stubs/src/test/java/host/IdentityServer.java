/*
 * Answers each JSON path from state shared between calls, so tests must call in order. The
 * game-token call ties a new SDK token to an account, and later calls find that account through
 * the x-sdk-token header. nos/awarded records one upload token per object. The /nos/ uploads that
 * carry the matching token fill objects, which bio-detect check and faceValidate then look up. A
 * successful faceValidate keeps the name and ID for an account that has none yet, and
 * real-name-history info then returns them masked. Failed ID checks are counted per account;
 * requests that carry no account all share one count. A body that is not JSON gives 400.
 * checkDigitOk() weights the first 17 digits, takes the sum mod 11 and uses it to index
 * "10X98765432". age() reads the birth date from characters 6-13 and subtracts a year when the
 * birthday is still ahead. reset() clears all of this between tests.
 */
package host;

import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.gl.glidentify.http.HttpConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loopback stand-in (127.0.0.1 only) for the identity server, its object storage and the log
 * collector. start() points HttpConstant and the object-storage stand-in at it.
 * Replies are {code, errmsg, result} worked out from the request:
 * - strategy: STRATEGY_2, or STRATEGY_1 for a channel in closedChannels;
 * - token: a game token "deny-NNN" gets code NNN, any other non-empty token an SDK token tied to
 *   the account;
 * - config: a guide text per asked key; real-name: the account's earlier verified name and ID
 *   (masked), else none;
 * - verifyID: match when the name is set and the ID's check digit is right, else 921 with the
 *   account's tries left (2 in all);
 * - SMS: a valid phone gets the code "its last six digits"; verify compares it;
 * - init: detect token, three colours, face parameters (faceActionMaxTime, a server setting),
 *   uploadVideo; NOS token: one object per
 *   requested file; POST /nos/BUCKET/OBJECT stores it when the token matches;
 * - check: true when both objects are stored and the zip holds the base face and the faces lit by
 *   the flashed colours; match: valid with
 *   adult = 18 or older by the ID's birth date, and the account's real name is kept.
 */
public final class IdentityServer {
    public static final class Request {
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String path, Map<String, String> headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    public final String url;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final Set<String> closedChannels = ConcurrentHashMap.newKeySet();
    /** Seconds the face check may take. */
    public volatile int faceActionMaxTime = 30;
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> realNames = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> nosTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private IdentityServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static IdentityServer start() throws IOException {
        return new IdentityServer().point();
    }

    /** Points HttpConstant (the identity SDK's host setting) and the object-storage stand-in here. */
    public IdentityServer point() {
        HttpConstant.setHost(url);
        WanAccelerator.setUploadHost(url);
        return this;
    }

    public void stop() {
        HttpConstant.setHost(null);
        WanAccelerator.setUploadHost(null);
        server.stop(0);
    }

    /** Forgets what earlier tests left (requests, accounts, real names, codes, objects, settings). */
    public void reset() {
        requests.clear();
        closedChannels.clear();
        faceActionMaxTime = 30;
        failures.clear();
        accounts.clear();
        realNames.clear();
        smsCodes.clear();
        nosTokens.clear();
        objects.clear();
    }

    /** The requests made to a path, in order. */
    public List<Request> requests(String path) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readAll(exchange.getRequestBody());
        Map<String, String> headers = new ConcurrentHashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        String body = path.startsWith("/nos/") ? "" : new String(raw, StandardCharsets.UTF_8);
        requests.add(new Request(path, headers, body));
        int status = 200;
        String reply;
        try {
            if (path.startsWith("/nos/")) {
                String[] parts = path.split("/");
                String key = parts.length == 4 ? parts[2] + "/" + parts[3] : "";
                if (!key.isEmpty() && headers.getOrDefault("x-nos-token", "").equals(nosTokens.get(key))) {
                    objects.put(key, raw);
                    reply = "{\"code\":200}";
                } else {
                    status = 403;
                    reply = "{\"code\":403}";
                }
            } else {
                JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                reply = answer(path, req, headers.get("x-sdk-token")).toString();
            }
        } catch (Exception e) {
            status = 400;
            reply = "{\"code\":400,\"errmsg\":\"bad request\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject req, String sdkToken) throws Exception {
        String account = sdkToken == null ? null : accounts.get(sdkToken);
        switch (path) {
            case "/v1/certification/sdk/channel-strategy/info":
                return ok(new JSONObject().put("strategy", closedChannels.contains(req.optString("channel")) ? "STRATEGY_1" : "STRATEGY_2"));
            case "/v1/certification/auth/game/token/uni-sdk/awarded": {
                String token = req.optString("token");
                if (token.startsWith("deny-")) {
                    return fail(Integer.parseInt(token.substring(5)), "denied");
                }
                if (token.isEmpty() || req.optString("account").isEmpty()) {
                    return fail(400, "token invalid");
                }
                String issued = "sdk-" + UUID.randomUUID();
                accounts.put(issued, req.optString("account"));
                return ok(new JSONObject().put("token", issued));
            }
            case "/v1/certification/open/static/config-list": {
                JSONObject config = new JSONObject();
                JSONArray keys = req.optJSONArray("keys");
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    config.put(keys.getString(i), "guide for " + keys.getString(i));
                }
                return ok(config);
            }
            case "/v1/certification/sdk/real-name-history/info/v2": {
                JSONObject known = account == null ? null : realNames.get(account);
                if (known == null) {
                    return ok(new JSONObject());
                }
                String name = known.getString("name");
                String id = known.getString("idNum");
                return ok(new JSONObject().put("nameMask", name.charAt(0) + "*").put("idNumMask", id.substring(0, 3) + "***********" + id.substring(14))
                        .put("gte14", age(id) >= 14));
            }
            case "/v1/certification/sdk/real-name-history/check": {
                String id = req.optString("idNum");
                if (!req.optString("name").isEmpty() && checkDigitOk(id)) {
                    return ok(new JSONObject().put("match", true));
                }
                int failed = failures.merge(String.valueOf(account), 1, Integer::sum);
                return ok(new JSONObject().put("match", false).put("errCode", 921).put("remainNum", Math.max(0, 2 - failed)).put("msg", "身份信息不一致"));
            }
            case "/v1/certification/sdk/sms/send": {
                String phone = req.optString("phone");
                if (!phone.matches("1[2-9]\\d{9}") || req.optString("name").isEmpty()) {
                    return fail(400, "手机号码有误");
                }
                smsCodes.put(phone, phone.substring(5));
                return ok(null);
            }
            case "/v1/certification/sdk/sms/verify": {
                String code = smsCodes.get(req.optString("phone"));
                return code != null && code.equals(req.optString("code")) ? ok(null) : fail(400, "验证码错误");
            }
            case "/v1/certification/sdk/bio-detect/init/v2": {
                JSONArray colours = new JSONArray();
                int[][] rgb = {{255, 0, 0}, {0, 255, 0}, {0, 0, 255}};
                for (int[] c : rgb) {
                    colours.put(new JSONObject().put("r", c[0]).put("g", c[1]).put("b", c[2]).put("time", 300).put("step_time", 100));
                }
                return ok(new JSONObject().put("token", "detect-" + UUID.randomUUID()).put("hasMask", false).put("rgbItemList", colours)
                        .put("currentFaceAction", 0).put("faceActionMaxTime", faceActionMaxTime).put("sendImageTopK", 1)
                        .put("SDKParams", new JSONArray().put(0.5)).put("uploadVideo", true));
            }
            case "/v1/certification/sdk/nos/awarded": {
                JSONArray list = req.getJSONArray("tokenRequestList");
                JSONArray issued = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    String object = UUID.randomUUID() + "." + list.getJSONObject(i).optString("suffix", "bin");
                    String token = "nos-" + UUID.randomUUID();
                    nosTokens.put("identify/" + object, token);
                    issued.put(new JSONObject().put("bucket", "identify").put("objectName", object).put("token", token));
                }
                return ok(issued);
            }
            case "/v1/certification/sdk/bio-detect/check/v2": {
                byte[] video = objects.get(req.optString("bucket") + "/" + req.optString("videoObjectName"));
                byte[] zip = objects.get(req.optString("bucket") + "/" + req.optString("zipObjectName"));
                return ok(video != null && video.length > 0 && zip != null && hasFaceData(zip));
            }
            case "/v1/certification/sdk/faceRecognition/faceValidate/v2": {
                JSONObject known = account == null ? null : realNames.get(account);
                String id = req.optString("idNum").isEmpty() && known != null ? known.getString("idNum") : req.optString("idNum");
                boolean stored = objects.containsKey("identify/" + req.optString("videoObjectName"))
                        && objects.containsKey("identify/" + req.optString("zipObjectName"));
                if (!stored) {
                    return ok(new JSONObject().put("valid", false).put("errCode", 923).put("msg", "未找到验证数据"));
                }
                if (!checkDigitOk(id)) {
                    return ok(new JSONObject().put("valid", false).put("errCode", 921).put("msg", "身份信息不一致"));
                }
                if (account != null && known == null) {
                    realNames.put(account, new JSONObject().put("name", req.optString("name")).put("idNum", id));
                }
                boolean adult = age(id) >= 18;
                return ok(new JSONObject().put("valid", true).put("check", true).put("adult", adult).put("msg", ""));
            }
            case "/v1/certification/sdk/user-action-scene/check":
                return ok("NORMAL");
            default:
                // the log collector just takes the data
                return new JSONObject().put("code", 200);
        }
    }

    private static JSONObject ok(Object result) throws Exception {
        JSONObject reply = new JSONObject().put("code", 200).put("errmsg", "");
        if (result != null) {
            reply.put("result", result);
        }
        return reply;
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("errmsg", msg);
    }

    /** The check digit of an 18-character resident ID number. */
    static boolean checkDigitOk(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static int age(String id) {
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(id.substring(6, 10));
        int monthDay = Integer.parseInt(id.substring(10, 14));
        int age = now.get(Calendar.YEAR) - year;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return age;
    }

    private static boolean hasFaceData(byte[] zip) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals("face_info.json")) {
                    JSONObject face = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                    JSONObject lit = face.optJSONObject("face_lighting_info_list");
                    return face.has("base_image") && lit != null && lit.length() > 0;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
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
