/*
 * Decides whether the current login channel counts as first-party or third-party, and connects the
 * SDK to an optional client-log library found by reflection. IS_MCOUNT_EXIST is computed once at
 * class load. It gates both CLIENT_LOG_HANDLE and saveClientLog, so the library is only called
 * when its agent class could be loaded.
 */
package com.netease.ntunisdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MobileLinkUtils {

    private MobileLinkUtils() {
    }

    /**
     * Declared before CLIENT_LOG_HANDLE because static fields initialize in textual order, and
     * that field reads this one.
     */
    public static final boolean IS_MCOUNT_EXIST = isClassInstalled("com.netease.mcount.ClientLogAgent");

    public static boolean is3rdLoginChannel() {
        return is3rdLoginChannel(SdkMgr.getInst().getChannel());
    }

    /**
     * A null or empty channel is not third-party. For example, "" gives false, so isNeteaseChannel
     * returns true, while any other value not equal to the two listed strings, such as "abc",
     * gives true.
     */
    public static boolean is3rdLoginChannel(String channel) {
        return !TextUtils.isEmpty(channel)
                && !"netease".equals(channel)
                && !"external_netease".equals(channel);
    }

    /**
     * Any Throwable from loading is caught and yields false, including linkage errors as well as a
     * missing class.
     */
    public static boolean isClassInstalled(String clazz) {
        try {
            Class.forName(clazz);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNeteaseChannel() {
        return !is3rdLoginChannel();
    }

    /**
     * The SDK side of the client log (ClientLogAgent.init): SdkMgr's props, and the channel in each
     * log's header (mcount builds an event's step from it).
     */
    public static final ClientLogHandle CLIENT_LOG_HANDLE = !IS_MCOUNT_EXIST ? null : new ClientLogHandle() {
        @Override
        public JSONObject wrapClientLogInfo(String eventType) {
            JSONObject info;
            try {
                // An empty eventType starts from an empty object; otherwise eventType must itself
                // be JSON object text. A channel already present is kept, and app_channel is added
                // only when non-null, because putOpt skips null values. If eventType does not
                // parse, the catch returns an empty object with no channel.
                info = TextUtils.isEmpty(eventType) ? new JSONObject() : new JSONObject(eventType);
                if (!info.has("channel")) {
                    info.put("channel", SdkMgr.getInst().getChannel());
                }
                info.putOpt("app_channel", SdkMgr.getInst().getAppChannel());
            } catch (JSONException e) {
                info = new JSONObject();
            }
            return info;
        }

        @Override
        public String getPropStr(String key, String def) {
            return SdkMgr.getInst().getPropStr(key, def);
        }

        @Override
        public String getTransId() {
            return "";
        }

        @Override
        public String getUniTransactionId() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void startUniTransaction() {
        }
    };

    /**
     * Returns false and logs nothing when the agent class was absent at load time.
     */
    public static boolean saveClientLog(Context context, Map<String, Object> data) {
        if (IS_MCOUNT_EXIST) {
            ClientLogAgent.getInst().saveClientLog(context, data);
            return true;
        }
        return false;
    }
}
