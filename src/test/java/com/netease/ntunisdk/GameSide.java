/*
 * Gives tests the game's view of the SDK layer. start resets the channel's static init flags and
 * the recorded engine calls, installs Engine::call as the game listener, and starts the device.
 * The login helpers drive ntLogin and poll for loginDone lines, while the reply and line readers
 * filter what Engine recorded. Engine lines have the form name[args], which is why lines() matches
 * on the name followed by a bracket.
 */
package com.netease.ntunisdk;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Engine;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The game's side of the SDK layer in tests: starts the program with its listener and reads what reached it. */
public final class GameSide {
    private GameSide() {}

    /** A fresh process: no init done yet, then the program starts with the game's listener. */
    static ActivityController<? extends Activity> start() throws Exception {
        // These static flags survive from earlier tests in the same class loader, so they are
        // cleared before the next init.
        Sdkhuawei.isInitSuc = false;
        Sdkhuawei.isNtLoginBeforeInitSuc = false;
        Engine.clear();
        SdkMgr.setGameListener(Engine::call);
        return Device.start();
    }

    /** The game's ntLogin, with the sign-in screen confirmed when one opens. */
    public static void signIn() {
        SdkMgr.getInst().ntLogin();
        Device.idle(0);
        Device.showScreens();
        Device.answer(true);
    }

    /**
     * Waits until the game has had count loginDone results (the account server answers the login
     * on its own thread), bringing up the screens it opens (the phone-link guide); returns the count-th.
     */
    public static String awaitLogin(int count) {
        // Waits at most 250 rounds of 20 ms, showing any screens opened meanwhile; returns null if
        // fewer than count results ever arrive.
        for (int i = 0; i < 250 && lines("loginDone").size() < count; i++) {
            Device.idle(20);
            Device.showScreens();
        }
        List<String> done = lines("loginDone");
        return done.size() < count ? null : done.get(count - 1);
    }

    /** A login through the channel and the account server; returns the game's loginDone line. */
    public static String login() {
        // The target count is taken before signing in, so loginDone lines from earlier logins are
        // not mistaken for this one's.
        int count = lines("loginDone").size() + 1;
        signIn();
        return awaitLogin(count);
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
            // The tag is preferred and the channel is the fallback; a later match overwrites an
            // earlier one, so the newest reply wins.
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
    public static List<String> lines(String name) {
        List<String> found = new ArrayList<>();
        for (String line : Engine.calls()) {
            // Requiring the bracket keeps a name from matching longer names that merely start with
            // it.
            if (line.startsWith(name + "[")) {
                found.add(line);
            }
        }
        return found;
    }
}
