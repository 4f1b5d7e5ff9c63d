/*
 * Bound service through which another component drives the running web view activity. Every
 * binding returns one shared stub; the peer registers a callback, kept in a static field, and
 * sends string messages. The message "destroy" finishes the current activity. Any other message is
 * parsed as JSON and dispatched on its methodId to the current GMWebviewActivity instance, mostly
 * by posting a JavaScript callback to the UI thread.
 */
package com.netease.unisdk.gmbridge5.aidl;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.IRemoteCallback;
import com.netease.unisdk.gmbridge5.IRemoteService;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.log.NgLog;

import org.json.JSONObject;

public class GMRemoteService extends Service {

    private static final String TAG = "gm_bridge#ips";

    /**
     * Last non-null callback registered by a client; shared across all instances and not cleared
     * by this class.
     */
    public static IRemoteCallback callback;

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same stub instance.
        return stub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    IRemoteService.Stub stub = new IRemoteService.Stub() {
        @Override
        public void register(IRemoteCallback remoteCallback) {
            if (remoteCallback != null) {
                callback = remoteCallback;
            }
        }

        @Override
        public void send(String msg) {
            NgLog.d(TAG, "send :  " + msg);
            // Checked before JSON parsing because this plain word isn't a JSON object.
            if ("destroy".equals(msg)) {
                Activity activity = GMWebviewActivity.getInstance();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
            // Malformed JSON and any exception during dispatch are swallowed; an unknown methodId
            // does nothing.
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String methodId = jsonObject.optString("methodId");
                // The params string is handed to a fixed JavaScript function name.
                if ("gmbridge_call_js".equals(methodId)) {
                    final String params = jsonObject.optString("params");
                    final GMWebviewActivity activity = GMWebviewActivity.getInstance();
                    if (activity == null) {
                        return;
                    }

                    // Binder calls can arrive on a binder thread, so web view work is posted to
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.jsCallback(params, "gmsdk.gmbridge_call_js");
                        }
                    });
                } else if ("getUserTicketRes4gm".equals(methodId)) {
                    final String params = jsonObject.optString("result");
                    final GMWebviewActivity activity = GMWebviewActivity.getInstance();
                    // Skipped when the activity hasn't stored a ticket callback name.
                    if (activity == null || TextUtils.isEmpty(GMWebviewActivity.getUserTicketCallbackFunc)) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.jsCallback(params, GMWebviewActivity.getUserTicketCallbackFunc);
                        }
                    });
                } else if ("gmbridgeRes".equals(methodId)) {
                    final String params = jsonObject.optString("result");
                    String method = jsonObject.optString("method");

                    final GMWebviewActivity activity = GMWebviewActivity.getInstance();
                    if (activity == null) {
                        return;
                    }

                    // The JavaScript function name is looked up per method; with no registered
                    // name the result is dropped.
                    String callback = activity.getJScallback(method);
                    if (TextUtils.isEmpty(callback)) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.jsCallback(params, callback);
                        }
                    });
                } else if ("NGWebViewCallbackToWeb".equals(methodId)) {
                    String callbackId = jsonObject.optString("callback_id");;
                    GMWebviewActivity activity = GMWebviewActivity.getInstance();
                    if (activity == null) {
                        NgLog.d(TAG, "NgWebviewActivity is null");
                        return;
                    }

                    // Unlike the other branches, this passes the whole raw message to the
                    // activity, on the calling thread.
                    activity.onJsCallback(callbackId, msg);
                }

            } catch (Exception e) {
            }
        }
    };
}
