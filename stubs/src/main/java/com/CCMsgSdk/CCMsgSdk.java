package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the CC message SDK (its message server cannot be reached): keeps the control
 * settings and hands out the messages received since the last fetch (none without the server).
 */
public class CCMsgSdk {
    private static final CCMsgSdk instance = new CCMsgSdk();
    private final List<String> received = new ArrayList<>();
    private final Map<String, Integer> settings = new HashMap<>();

    public static CCMsgSdk shareInstance() {
        return instance;
    }

    public synchronized List<String> fetchMessage() {
        List<String> messages = new ArrayList<>(received);
        received.clear();
        return messages;
    }

    /** Sets one control value; returns 0, or -1 for an empty key. */
    public synchronized int control(String key, int value) {
        if (key == null || key.isEmpty()) {
            return -1;
        }
        settings.put(key, value);
        return 0;
    }
}
