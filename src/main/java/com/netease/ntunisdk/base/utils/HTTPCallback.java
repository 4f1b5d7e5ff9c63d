/*
 * Implemented by callers of HTTPQueue and invoked on the queue's worker or pool thread, not on the
 * caller's thread.
 */
package com.netease.ntunisdk.base.utils;

/**
 * Told the answer of one HTTPQueue request: the response body (empty on failure) and the request body.
 */
public interface HTTPCallback {
    boolean processResult(String result, String rawJson);
}
