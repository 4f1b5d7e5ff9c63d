/*
 * Wraps the result of HashUtil.calculateMd5 on a SessionId's value as an immutable id. It is built
 * only through newInstance, with a new object on each call.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.HashUtil;

public class OrbitId {
    private final String value;

    private OrbitId(SessionId sessionId) {
        value = HashUtil.calculateMd5(sessionId.value());
    }

    public static OrbitId newInstance(SessionId sessionId) {
        return new OrbitId(sessionId);
    }

    @Override
    public String toString() {
        return "OrbitId{" +
                "value='" + value + '\'' +
                '}';
    }

    public String value() {
        return value;
    }
}
