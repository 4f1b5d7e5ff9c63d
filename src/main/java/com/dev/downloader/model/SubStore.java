/*
 * Holds a pending download request's JSON and callback, stamped with a creation order and a
 * priority read from the JSON. cancel reports the request as cancelled through the callback and
 * then drops both references through erase.
 */
package com.dev.downloader.model;

import com.dev.downloader.adapter.CancelCallbackAdapter;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.utils.OrderGenerator;

import org.json.JSONObject;

public class SubStore {
    public JSONObject jsonObject;
    public DownloadJobCallback callback;
    // the value cannot be changed once init
    public final int order;
    public final short priority;

    public SubStore(JSONObject json, DownloadJobCallback cb) {
        jsonObject = json;
        callback = cb;
        order = OrderGenerator.incrementAndGet();
        // Uses the JSON "priority" or the default, cast to short so values outside the short range
        // wrap.
        priority = (short) json.optInt("priority", BaseModel.getDefaultPriority());
    }

    public void cancel() {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("downloadid", jsonObject.optString("downloadid"));
            // The default argument is evaluated on every call, so a new id is built even when the
            // JSON already has one.
            String orbitId = jsonObject.optString("orbitid", OrbitId.newInstance(SessionId.newInstance()).value());
            json.putOpt("orbitid", orbitId);
            CancelCallbackAdapter.callbackState(json, callback, ErrorState.Cancel);
            // After erase, a second cancel fails inside the try and is ignored, so the callback
            // fires at most once.
            erase();
        } catch (Exception ignored) { }
    }

    public void erase() {
        jsonObject = null;
        callback = null;
    }
}
