/*
 * Keeps one HTTPQueue per name in a static map, each owning a single daemon thread, and
 * getInstance creates a queue on first use. Callers fill a QueueItem from NewQueueItem and pass it
 * to addItem, which picks the thread; run then calls NetUtil.request, retries, logs and reports to
 * the callback. Daemon threads keep pending requests from holding the process alive.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named queue of HTTP requests, run off the caller's thread: bSync items one after another on
 * the queue's own thread, the others at once on a shared pool. A failed request is tried again while
 * leftRetry lasts; the callback then gets the body, or "" on failure.
 */
public class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    /**
     * Guarded by getInstance being synchronized. Entries are never removed, so each name keeps its
     * thread for the life of the process.
     */
    private static final Map<String, HTTPQueue> queues = new HashMap<String, HTTPQueue>();
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HTTPQueue-pool");
        t.setDaemon(true);
        return t;
    });
    private final ExecutorService executor;

    private HTTPQueue(final String name) {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "HTTPQueue-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Synchronized so that two threads asking for the same new name get one queue, not two.
     */
    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = queues.get(name);
        if (queue == null) {
            queue = new HTTPQueue(name);
            queues.put(name, queue);
        }
        return queue;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    /**
     * The item's fields are read later on the chosen thread, not when this call is made.
     */
    public void addItem(final QueueItem item) {
        (item.bSync ? executor : pool).execute(() -> run(item));
    }

    private static void run(QueueItem item) {
        String result;
        do {
            // The decrement runs only after a null result. With leftRetry 2, up to three attempts
            // are made, and leftRetry ends at -1 when all of them fail.
            result = NetUtil.request(item.method, item.url, item.headers, item.body);
        } while (result == null && item.leftRetry-- > 0);
        UniSdkUtils.d(TAG, item.method + " " + item.url + " (" + item.transParam + ") -> " + result);
        if (item.callback != null) {
            // The null from a failed request becomes "", so callbacks need no null check. The
            // second argument is the request body, not the response.
            item.callback.processResult(result == null ? "" : result, item.body);
        }
    }

    public static class QueueItem {
        /**
         * Defaults: GET, bSync false (the shared pool), and leftRetry 0, which means a single
         * attempt.
         */
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public Object transParam;
        public HTTPCallback callback;
        /**
         * Body and headers are set only through their setters; a null body sends no request body.
         */
        private String body;
        private Map<String, String> headers;

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }
}
