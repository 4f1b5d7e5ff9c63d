package host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loopback stand-in (127.0.0.1 only) for the CC services behind the CC message SDK (CCMsgSdk) and
 * the live data library (ShadowCCLiveDataSdk); the SDK prop CC_FEED_HOST points them here.
 * POST /msg/control (key=K&value=V) answers 0, or -1 for an empty key; POST /live/control answers
 * 0 for args that are a JSON object, else -1; GET /msg hands out, as a JSON array, the messages
 * sent since the last GET /msg; GET /live the latest live data.
 */
public final class CCLiveFeed {
    private static CCLiveFeed running;
    private final LoopbackServer server;
    private final List<String> messages = new ArrayList<>();
    private String data = "";

    private CCLiveFeed(int port) throws Exception {
        server = new LoopbackServer(port, this::answer);
    }

    /** Starts the feed on port (0: a free one) once; later calls return it. */
    public static synchronized CCLiveFeed start(int port) throws Exception {
        if (running == null) {
            running = new CCLiveFeed(port);
        }
        return running;
    }

    public String url() {
        return server.url();
    }

    /** Delivers a chat message. */
    public synchronized void send(String message) {
        messages.add(message);
    }

    /** The live data from now on. */
    public synchronized void publish(String data) {
        this.data = data;
    }

    private synchronized byte[] answer(String request) {
        String[] parts = request.split(" ", 3); // METHOD URI BODY
        String answer;
        switch (parts[0] + " " + parts[1]) {
            case "POST /msg/control":
                answer = ParentsAuthServer.query(parts[2]).getOrDefault("key", "").isEmpty() ? "-1" : "0";
                break;
            case "POST /live/control":
                try {
                    new JSONObject(parts[2]);
                    answer = "0";
                } catch (JSONException e) {
                    answer = "-1";
                }
                break;
            case "GET /msg":
                answer = new JSONArray(messages).toString();
                messages.clear();
                break;
            case "GET /live":
                answer = data;
                break;
            default:
                return null;
        }
        return answer.getBytes(StandardCharsets.UTF_8);
    }
}
