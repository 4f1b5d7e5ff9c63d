/*
 * Mutable config-server bases, one for release and one for test.
 */
package com.netease.mcount;

/**
 * Config server bases, read by each ConfigManager when it is made. The real servers are not in the
 * code: placeholders until the host sets them (MobileLink.setMCountHost).
 */
public class DefaultUrls {
    /**
     * volatile makes a later assignment visible on every thread.
     */
    public static volatile String RELEASE_URL = "https://mcount.example";
    public static volatile String TEST_URL = "https://mcount-test.example";
}
