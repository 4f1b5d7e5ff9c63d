/*
 * Routes download jobs to DownloadManager and relays its callbacks. A static flag makes the
 * manager initialize lazily the first time any path that needs it runs, and that flag is shared by
 * the static and instance methods. Job configuration is sent as JSON text, and each job's progress
 * and finish data is forwarded unchanged to the caller's DownloadListener. Cancelling all jobs
 * only logs the callbacks it receives.
 */
package com.netease.download.downloader;

import android.content.Context;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.netease.download.listener.DownloadListener;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class DownloadProxy {
    private static final String TAG = "DownloadProxy-for-compact";
    private static DownloadProxy instance;
    /**
     * Set after DownloadManager.init so later calls skip the init step.
     */
    private static boolean init = false;

    private DownloadProxy() {
    }

    public static DownloadProxy getInstance() {
        // The singleton is created on first request.
        if (instance == null) instance = new DownloadProxy();
        return instance;
    }

    public static String getCurrentSessionId() {
        return DownloadManager.getCurrentSessionId();
    }

    public static void clearDownloadId(Context context, String downloadId) {
        // Besides logging, this only makes sure the manager has been initialized.
        UniSdkUtils.w(TAG, "orbitv3 will do nothing");
        if (!init) {
            DownloadManager.init(context);
            init = true;
        }
    }

    public static void stopAll() {
        // Holds the class lock while the cancel request is issued.
        synchronized (DownloadProxy.class) {
            DownloadManager.cancelAll(new DownloadJobCallback() {
                @Override
                public void onFinish(JSONObject data) {
                    // Cancellation results are only logged and reach no listener.
                    UniSdkUtils.i(TAG, "stopAll-onFinish: " + data);
                }

                @Override
                public void onProgress(JSONObject data) {
                    UniSdkUtils.i(TAG, "stopAll-onProgress: " + data);
                }
            });
        }
    }

    public void asyncDownloadArray(Context context, JSONObject config, DownloadListener listener) {
        if (!init) {
            DownloadManager.init(context);
            init = true;
        }
        // The config is serialized with toString, and both callbacks pass their data to the
        // listener unchanged.
        DownloadManager.process(config.toString(), new DownloadJobCallback() {
            @Override
            public void onFinish(JSONObject data) {
                listener.onFinish(data);
            }

            @Override
            public void onProgress(JSONObject data) {
                listener.onProgress(data);
            }
        });
    }

    public void downloadFunc(Context context, JSONObject config, DownloadListener listener) {
        if (!init) {
            DownloadManager.init(context);
            init = true;
        }
        // Behaves exactly like asyncDownloadArray: it runs the same lazy init and process call and
        // forwards the same callbacks.
        DownloadManager.process(config.toString(), new DownloadJobCallback() {
            @Override
            public void onFinish(JSONObject data) {
                listener.onFinish(data);
            }

            @Override
            public void onProgress(JSONObject data) {
                listener.onProgress(data);
            }
        });
    }

}
