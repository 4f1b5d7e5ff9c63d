/*
 * Prints each engine call as its name followed by its arguments and keeps it in one shared log
 * that tests read, copy or clear; replies() parses the JSON of the extendFuncCall entries and can
 * filter them by methodId.
 */
package host;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine: every call that reaches it (engine callbacks, the game's listener)
 * is printed and kept, so the device runner shows it and tests can read it.
 */
public final class Engine {
    private static final String REPLY = "extendFuncCall[";
    private static final List<String> calls = new ArrayList<>();

    private Engine() {}

    public static synchronized void call(String name, Object... args) {
        String line = name + Arrays.deepToString(args);
        calls.add(line);
        System.out.println("engine <- " + line);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The extendFuncCall results that reached the game, oldest first. */
    public static List<JSONObject> replies() {
        List<JSONObject> replies = new ArrayList<>();
        for (String line : calls()) {
            if (line.startsWith(REPLY)) {
                try {
                    replies.add(new JSONObject(line.substring(REPLY.length(), line.length() - 1)));
                } catch (JSONException e) {
                    throw new IllegalStateException(line, e);
                }
            }
        }
        return replies;
    }

    /** The extendFuncCall results that carry this methodId, oldest first. */
    public static List<JSONObject> replies(String methodId) {
        List<JSONObject> replies = new ArrayList<>();
        for (JSONObject reply : replies()) {
            if (methodId.equals(reply.optString("methodId"))) {
                replies.add(reply);
            }
        }
        return replies;
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
