/*
 * Receives a job's progress events and its final events as JSON objects.
 */
package com.dev.downloader.callback;

import org.json.JSONObject;

public interface DownloadJobCallback {
    void onFinish(JSONObject data);

    void onProgress(JSONObject data);
}
