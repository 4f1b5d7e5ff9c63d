package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loopback stand-in for the voice servers: upload/download/translate and text-to-speech over HTTP
 * (the voice settings' url), and the social-mesh WebSocket for real-time translation. The
 * "translation" of a voice file (WAV) is a description of what was received (its PCM's size and peak level).
 */
public class VoiceServer implements AutoCloseable {
    private final HttpServer http;
    private final WebSocketServer ws;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> streamed = new ConcurrentHashMap<>();

    public VoiceServer() throws Exception {
        this(0, 0);
    }

    /** Ports 0 take free ports. */
    public VoiceServer(int httpPort, int wsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                conn.send(translateStream(message));
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        ws.setReuseAddr(true);
        ws.start();
        for (int i = 0; i < 100 && ws.getPort() == 0; i++) {
            Thread.sleep(20);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + ws.getPort() + "/mesh";
    }

    @Override
    public void close() throws Exception {
        http.stop(0);
        ws.stop(1000);
    }

    private static String describe(byte[] file) {
        byte[] pcm = Arrays.copyOfRange(file, 44, file.length);
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i + 1] << 8) | (pcm[i] & 0xff))));
        }
        return "voice of " + pcm.length + " bytes, peak " + peak;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = read(ex.getRequestBody());
        try {
            if (path.equals("/upload")) {
                String md5 = hex(MessageDigest.getInstance("MD5").digest(body));
                if (!md5.equals(query.get("md5"))) {
                    reply(ex, 200, new JSONObject().put("code", 5).put("msg", "md5 mismatch").toString().getBytes());
                    return;
                }
                files.put(md5, body);
                reply(ex, 200, new JSONObject().put("code", 0).put("key", md5).toString().getBytes());
            } else if (path.equals("/download") || path.equals("/translate")) {
                String key = query.get("key");
                byte[] file = key == null ? null : files.get(key);
                if (key == null || key.isEmpty()) {
                    reply(ex, 400, new byte[0]);
                } else if (file == null) {
                    reply(ex, 404, new byte[0]);
                } else if (path.equals("/download")) {
                    reply(ex, 200, file);
                } else {
                    reply(ex, 200, new JSONObject().put("code", 0).put("text", describe(file)).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/tts/")) {
                byte[] speech = files.get(path.substring(5));
                if (speech == null) {
                    reply(ex, 404, new byte[0]);
                    return;
                }
                byte[] out = new byte[speech.length + 1];
                System.arraycopy(speech, 0, out, 1, speech.length);
                reply(ex, 200, out);
            } else if (ex.getRequestMethod().equals("POST")) {
                // text to speech: a tone of 100 ms per character, a WAV file of 16 kHz 16-bit mono PCM
                String text = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("text");
                if (text.isEmpty()) {
                    reply(ex, 200, new JSONObject().put("error_code", 1).put("msg", "empty text").toString().getBytes());
                    return;
                }
                byte[] pcm = new byte[44 + text.length() * 3200];
                ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(pcm.length - 8).put("WAVEfmt ".getBytes())
                        .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                        .putShort((short) 16).put("data".getBytes()).putInt(pcm.length - 44);
                for (int i = 44; i + 1 < pcm.length; i += 2) {
                    short s = (short) (8000 * Math.sin(i / 2 * 2 * Math.PI * 440 / 16000));
                    pcm[i] = (byte) s;
                    pcm[i + 1] = (byte) (s >> 8);
                }
                String id = "t" + files.size();
                files.put(id, pcm);
                reply(ex, 200, new JSONObject().put("error_code", 0)
                        .put("data", new JSONObject().put("url", url() + "/tts/" + id)).toString().getBytes());
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e).getBytes());
        }
    }

    /** Answers one streamed chunk with the translation so far; the "end" chunk closes the session. */
    private String translateStream(String message) {
        try {
            int comma = message.indexOf(',');
            JSONObject request = new JSONObject(message.substring(comma + 1));
            JSONObject payload = new JSONObject(new String(Base64.getDecoder().decode(request.getJSONObject("body").getString("payload")), StandardCharsets.UTF_8));
            JSONObject voice = new JSONObject(new String(Base64.getDecoder().decode(payload.getString("post_body")), StandardCharsets.UTF_8));
            String session = voice.getString("session_id");
            int total = streamed.merge(session, Base64.getDecoder().decode(voice.optString("voice")).length, Integer::sum);
            boolean end = "end".equals(voice.optString("type"));
            JSONObject answer = new JSONObject().put("speech", "heard " + total + " bytes").put("is_finsh", end).put("done", end)
                    .put("sequence_id", voice.optInt("sequence_id")).put("session_id", session);
            JSONObject response = new JSONObject().put("header", new JSONObject().put("errorcode", 0).put("rpcid", "r"))
                    .put("body", new JSONObject().put("payload", Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8))));
            return message.substring(0, comma + 1) + response;
        } catch (Exception e) {
            return message.substring(0, Math.max(0, message.indexOf(',') + 1)) + "{\"header\":{\"errorcode\":400,\"errormsg\":\"bad request\"}}";
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
