/*
 * Sends a log payload and its target URL to an SDK channel registered under "messengerKit", packed
 * as a JSON command string. One shared instance is handed out by getInstance. The ready() method
 * from Plugin runs check once; check looks up the channel and stores it, and action only sends
 * once that lookup has stored it.
 */
package com.dev.downloader.plugin;

import android.text.TextUtils;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

public class Messenger extends Plugin {

    private static Messenger instance;

    /**
     * Holds the channel found by check, typed as Object. action casts it back to SdkBase and does
     * nothing while it is null.
     */
    private Object obj;

    private Messenger() {
    }

    public static Messenger getInstance() {
        if (null == instance) {
            instance = new Messenger();
        }
        return instance;
    }

    @Override
    protected void check() {
        try {
            // Any failure is caught as Throwable below and leaves the plugin NotReady instead of
            // reaching the caller. This includes a missing class at runtime or a failed cast.
            SdkBase s = (SdkBase) ((SdkBase) SdkMgr.getInst()).getSdkInstMap().get("messengerKit");
            if (null != s) {
                obj = s;
                state = PluginState.Ready;
            } else {
                state = PluginState.NotReady;
            }
        } catch (Throwable e) {
            LogUtil.i("Messenger", "check: " + e);
            state = PluginState.NotReady;
        }
    }

    public void action(String reversedUrl, String payload) {
        // A null channel, an empty URL or an empty payload skips the call without logging
        // anything.
        if (null != obj && !TextUtils.isEmpty(reversedUrl) && !TextUtils.isEmpty(payload)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("methodId", "MessengerPostData");
                jsonObject.putOpt("channel", "messengerKit");
                jsonObject.putOpt("source", "Orbit");
                jsonObject.putOpt("logurl", reversedUrl);
                jsonObject.putOpt("log", payload);
                jsonObject.putOpt("cached", 1);
                jsonObject.putOpt("realtime", 0);
                ((SdkBase) obj).extendFunc(jsonObject.toString());
            } catch (Throwable e) {
                LogUtil.i("Messenger", "action: " + e);
            }
        }
    }
}
