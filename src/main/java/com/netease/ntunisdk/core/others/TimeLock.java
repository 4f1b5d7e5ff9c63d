/*
 * Suppresses repeat calls from the same method within 50 ms: a caller checks lock() and skips its
 * work on true. One lazily created instance maps each caller's method name to the time its last
 * call was let through. Access to that map is serialized on the instance.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class TimeLock {
    private static TimeLock instance;

    private HashMap<String, Long> lockTimes;

    private TimeLock() {
        lockTimes = new HashMap<String, Long>();
    }

    private static TimeLock getInstance() {
        synchronized (TimeLock.class) {
            if (instance == null) {
                instance = new TimeLock();
            }

            return instance;
        }
    }

    public static void clear() {
        getInstance().iClear();
    }

    public static boolean lock() {
        String methodName = null;
        try {
            // Frame 1 is lock()'s caller. Only its bare method name is the key, so same-named
            // methods in different classes share one entry.
            StackTraceElement se = new Exception().getStackTrace()[1];
            methodName = se.getMethodName();
        } catch (Throwable e) {
        }
        return getInstance().lock(methodName);
    }

    public void iClear() {
        synchronized (this) {
            if (lockTimes != null) {
                lockTimes.clear();
            } else {
                lockTimes = new HashMap<String, Long>();
            }
        }
    }

    public boolean lock(String methodName) {
        synchronized (this) {
            if (TextUtils.isEmpty(methodName)) {
                return false;
            }

            Long time = lockTimes.get(methodName);

            long currentMillis = SystemClock.elapsedRealtime();
            // Refused calls do not refresh the stored time, so calls at 0, 30 and 60 ms give
            // false, true, false.
            if (time != null && (currentMillis - time < 50)) {
                return true;
            } else {
                lockTimes.put(methodName, currentMillis);
                return false;
            }
        }
    }
}
