/*
 * Throttles repeated calls per calling method. A method calls lock() and skips its work when
 * lock() returns true, which happens when a method of the same name was let through less than 1000
 * ms ago. One lazily created instance keeps the last accepted time per name, and all access to it
 * is serialized on that instance.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class ApiLock {
    private static ApiLock instance;

    private HashMap<String, Long> lockTimes;

    private ApiLock() {
        lockTimes = new HashMap<String, Long>();
    }

    private static ApiLock getInstance() {
        synchronized (ApiLock.class) {
            if (instance == null) {
                instance = new ApiLock();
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
            // Frame 1 is the method that called lock(). Only its bare name becomes the key, so
            // same-named methods in different classes share one window.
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
            // A refused call leaves the stored time unchanged, so calls at 0, 600 and 1100 ms
            // return false, true, false.
            if (time != null && (currentMillis - time < 1000)) {
                return true;
            } else {
                lockTimes.put(methodName, currentMillis);
                return false;
            }
        }
    }
}
