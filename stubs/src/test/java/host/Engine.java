package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine: every call that reaches it (engine callbacks, the game's listener)
 * is printed and kept, so the device runner shows it and tests can read it.
 */
public final class Engine {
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

    public static synchronized void clear() {
        calls.clear();
    }
}
