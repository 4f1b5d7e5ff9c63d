/*
 * A module that passes each extendFunc JSON straight to DownloadManager as one job and relays its
 * callbacks to the game. SdkMgr.getDLInst creates it by reflection, outside the configured modules
 * list. It is therefore not in the module map and gets no lifecycle or dispatch calls. Progress
 * events go to the game as plain extendFuncCall JSON.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;

import org.json.JSONObject;

/**
 * SdkMgr.getDLInst(): extendFunc(job) hands a download job to the downloader (DownloadManager.process);
 * its progress and finish events reach the game as extendFuncCall (a rammode file's bytes as a second
 * argument).
 */
class SdkDownloader extends SdkBase {
    public SdkDownloader(Context ctx) {
        super(ctx);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public String getChannel() {
        return "download";
    }

    @Override
    public void extendFunc(String json) {
        // Runs before every job, so the downloader is set up with this context even when this is
        // its first use.
        DownloadManager.init(myCtx);
        DownloadManager.process(json, new DownloadJobCallback() {
            @Override
            public void onFinish(JSONObject data) {
                // rammode: the file's bytes reach the game as bytes, after the JSON text
                Object bytes = data.remove("filebytes");
                // remove takes the bytes out of the JSON, so the text sent does not carry them.
                // When they were present, the game gets the text and the bytes as two arguments.
                if (bytes != null) {
                    SdkMgr.notifyGame("extendFuncCall", data.toString(), bytes);
                } else {
                    // A finish without bytes takes the same one-argument path as progress.
                    extendFuncCall(data.toString());
                }
            }

            @Override
            public void onProgress(JSONObject data) {
                extendFuncCall(data.toString());
            }
        });
    }
}
