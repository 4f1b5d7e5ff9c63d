/*
 * Contract a download source implements: onReceiveData supplies progress when polled, and
 * onSendData receives a JSON object.
 */
package com.netease.sdk.notificationkit;

import org.json.JSONObject;

/**
 * Source of a progress notification: onReceiveData is polled at each refresh and answers
 * {code, bytes, size} (code 0 downloading, 1 finished).
 */
public interface NotificationListener {
    JSONObject onReceiveData();

    void onSendData(JSONObject jsonObject);
}
