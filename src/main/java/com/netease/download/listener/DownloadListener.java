/*
 * Receives download progress and completion, each as a JSON object.
 */
package com.netease.download.listener;

import org.json.JSONObject;

public interface DownloadListener {
    void onFinish(JSONObject data);

    void onProgress(JSONObject data);
}
