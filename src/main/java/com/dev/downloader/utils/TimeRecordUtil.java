/*
 * Stopwatch keyed by any object, kept in a concurrent map. mark stores a start time, and
 * getConsumedMilSec returns the milliseconds elapsed since then, or -1 when the key has no mark.
 * By default, reading the time removes the mark.
 */
package com.dev.downloader.utils;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class TimeRecordUtil {

    private static final String TAG = "TimeRecord";

    private static final ConcurrentHashMap<Object, Long> timeMap = new ConcurrentHashMap<>();

    public static String get(Object key) {
        long time = getConsumedMilSec(key);
        // Times over 10000 ms are shown in whole seconds (12345 becomes "12s"), shorter ones in
        // milliseconds, and a missing mark as "None".
        return time < 0 ? "None" : (time > 10000 ? ((time / 1000) + "s") : (time + "ms"));
    }

    public static long getConsumedMilSec(Object key) {
        return getConsumedMilSec(key, true);
    }

    public static long getConsumedMilSec(Object key, boolean clear) {
        Long time = clear ? timeMap.remove(key) : timeMap.get(key);
        return time == null ? -1 : (System.currentTimeMillis() - time);
    }

    public static void mark(Object key) {
        timeMap.put(key, System.currentTimeMillis());
    }

    /**
     * Keeps the earliest mark, so repeated calls don't restart the timer.
     */
    public static void markIfNotExist(Object key) {
        if (!timeMap.containsKey(key)) {
            mark(key);
        }
    }

    public static void print(Object key) {
        print(key, null);
    }

    /**
     * Goes through get, so printing consumes the mark, and a second print of the same key shows
     * "None".
     */
    public static void print(Object key, String msg) {
        if (TextUtils.isEmpty(msg)) {
            LogUtil.i(TAG, key + " consume: " + get(key));
        } else {
            LogUtil.i(TAG, key + " " + msg + ": " + get(key));
        }
    }

}
