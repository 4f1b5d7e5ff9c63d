/*
 * Holds the hosting Activity and a LinkConfig. getSdkConfig serializes the config for the page.
 * handleMethod acts only on "close", by pressing back on the UI thread, and returns whether the
 * method was handled.
 */
package com.netease.mobile.link;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls from a web page (alert messages {"method","arg1","arg2"}): "close" goes back from the
 * page; every other method is refused.
 */
public final class JsBridge {
    public final Activity activity;
    public final LinkConfig config;

    public JsBridge(Activity activity, LinkConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public String getSdkConfig() {
        // For example, landscape=true and active=false gives {"landscape":true,"active":false}.
        JSONObject json = new JSONObject();
        try {
            json.put("landscape", config.landscape);
            json.put("active", config.active);
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever fields were already put are still
            // returned.
            Logger2.printException(e);
        }
        return json.toString();
    }

    public boolean handleMethod(String method, String arg1, String arg2) {
        if ("close".equals(method)) {
            // onBackPressed has to run on the UI thread, so it is posted there whatever thread
            // this call arrives on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
            // true means handled. arg1 and arg2 are not read for any method.
            return true;
        }
        return false;
    }
}
