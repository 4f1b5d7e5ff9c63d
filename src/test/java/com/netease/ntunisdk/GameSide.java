package com.netease.ntunisdk;

import android.app.Activity;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Engine;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The game's side of the SDK layer in tests: starts the program with its listener and reads what reached it. */
final class GameSide {
    private GameSide() {}

    /** A fresh process: no init done yet, then the program starts with the game's listener. */
    static ActivityController<? extends Activity> start() throws Exception {
        Sdkhuawei.isInitSuc = false;
        Sdkhuawei.isNtLoginBeforeInitSuc = false;
        Engine.clear();
        SdkMgr.setGameListener(Engine::call);
        ActivityController<? extends Activity> c = Device.start();
        // what the account server's answer to the login leaves for the login plug-ins (an adult, no guardian)
        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString("{\"username\":\"player\"}".getBytes(), Base64.NO_WRAP));
        SdkMgr.getInst().setPropStr("SAUTH_RESPONSE_REALNAME_MSG", "{\"age_range_v2\":18}");
        return c;
    }

    static SdkBase sdk() {
        return (SdkBase) SdkMgr.getInst();
    }

    static void call(String json) {
        SdkMgr.getInst().ntExtendFunc(json);
        Device.idle(0);
    }

    /** The replies (extendFuncCall) that carry this methodId, oldest first. */
    static List<JSONObject> replies(String methodId) throws Exception {
        return Engine.replies(methodId);
    }

    static JSONObject last(String methodId) throws Exception {
        List<JSONObject> all = replies(methodId);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The last reply of methodId from one module (its tag or channel). */
    static JSONObject last(String methodId, String module) throws Exception {
        JSONObject found = null;
        for (JSONObject json : replies(methodId)) {
            if (module.equals(json.optString("tag", json.optString("channel")))) {
                found = json;
            }
        }
        return found;
    }

    static boolean heard(String line) {
        return Engine.calls().contains(line);
    }

    /** Lines of one kind (e.g. "checkOrderDone"), oldest first. */
    static List<String> lines(String name) {
        List<String> found = new ArrayList<>();
        for (String line : Engine.calls()) {
            if (line.startsWith(name + "[")) {
                found.add(line);
            }
        }
        return found;
    }
}
