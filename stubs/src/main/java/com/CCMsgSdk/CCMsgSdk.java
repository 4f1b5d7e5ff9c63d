package com.CCMsgSdk;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CC message SDK: its message service is the loopback feed that the SDK prop
 * CC_FEED_HOST names (host.CCLiveFeed). control hands the key and value to the feed and returns its
 * answer (-1 when it can't be reached); fetchMessage hands out the messages that arrived since the
 * last fetch.
 */
public class CCMsgSdk {
    private static final CCMsgSdk instance = new CCMsgSdk();

    public static CCMsgSdk shareInstance() {
        return instance;
    }

    public synchronized List<String> fetchMessage() {
        List<String> received = new ArrayList<>();
        try {
            JSONArray arrived = new JSONArray(feed("/msg", null));
            for (int i = 0; i < arrived.length(); i++) {
                received.add(arrived.getString(i));
            }
        } catch (Exception e) {
            // nothing arrives while the feed can't be reached
        }
        return received;
    }

    public synchronized int control(String key, int value) {
        try {
            return Integer.parseInt(feed("/msg/control", "key=" + URLEncoder.encode(key, "UTF-8") + "&value=" + value));
        } catch (Exception e) {
            return -1;
        }
    }

    /** GETs path from the feed, or POSTs body there; returns the answer. */
    private static String feed(String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(SdkMgr.getInst().getPropStr("CC_FEED_HOST", "") + path).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
