/*
 * Holds a fixed id made of "AND_", the creation time in seconds and a 10-character string from
 * Untitles, joined by underscores.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.Untitles;

public class SessionId {
    private final String value = "AND_" + System.currentTimeMillis() / 1000 + "_" + Untitles.getFixLenthString(10);

    private SessionId() {
    }

    public static SessionId newInstance() {
        return new SessionId();
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return "SessionId{" +
                "value='" + value + '\'' +
                '}';
    }
}
