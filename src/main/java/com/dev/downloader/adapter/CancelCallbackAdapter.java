/*
 * Sends a single onFinish event, shaped like a job event, for a job that ended without running.
 * Only the two ids come from the given JSON. The code and error come from the ErrorState, and the
 * counters are fixed placeholders.
 */
package com.dev.downloader.adapter;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.utils.LogUtil;

import org.json.JSONObject;

/**
 * Job-level answer for a job that never ran (cancelled in the queue, nothing to cancel), in the
 * shape CallbackAdapter uses for job events.
 */
public class CancelCallbackAdapter {
    private static final String TAG = CancelCallbackAdapter.class.getSimpleName();

    public static void callbackState(JSONObject json, DownloadJobCallback cb, ErrorState st) {
        // With no callback there is nothing to report.
        if (cb == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            // optString yields "" when the id is missing, so the event always has both keys.
            obj.put("downloadid", json.optString("downloadid"));
            obj.put("orbitid", json.optString("orbitid"));
            obj.put("code", (int) st.code);
            // -1 in every counter marks that no sizes or counts exist for a job that never ran.
            obj.put("size", -1L);
            obj.put("bytes", -1L);
            obj.put("count", -1);
            obj.put("failed", -1);
            // Both the file name and the file path carry the state's fn value.
            obj.put("filename", st.fn);
            obj.put("filepath", st.fn);
            obj.put("finished", false);
            obj.put("type", "job");
            obj.put("error", st.desc);
            LogUtil.i(TAG, "onFinish - " + obj);
            cb.onFinish(obj);
        } catch (Exception e) {
            // If building the JSON fails, the error is logged and the callback is not called.
            LogUtil.e(TAG, "callbackState: " + e);
        }
    }
}
