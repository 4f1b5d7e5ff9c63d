/*
 * Hands out increasing ints from one shared atomic counter, the first call getting 1.
 */
package com.dev.downloader.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class OrderGenerator {
    private static final AtomicInteger order = new AtomicInteger(0);

    public static int incrementAndGet() {
        return order.incrementAndGet();
    }
}
