/*
 * Covers the core of SdkMgr. It checks how string and int props read back and how modules inherit
 * them, how a registered methodId is routed to its module with the reply reaching the game, how
 * unknown channels and bad JSON are handled, and how a permission request on the bus goes to the
 * activity and back to the game. It also checks that channel login chains through the login
 * plug-ins before the game sees it. Each test clears the Engine record and starts the device;
 * replies is shared with SdkCpuCoreTest.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.base.function.ExtendFunc;

import host.Device;
import host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkMgrTest {
    private ActivityController<? extends Activity> controller;

    @Before
    public void start() throws Exception {
        Engine.clear();
        controller = Device.start();
    }

    @After
    public void stop() {
        Device.stop(controller);
    }

    /** The JSON of each extendFuncCall that reached the game, in order. */
    static List<JSONObject> replies() throws Exception {
        return Engine.replies();
    }

    @Test
    public void propsReadBackAsStringAndIntAndModulesSeeTheGlobalOnes() {
        GamerInterface sdk = SdkMgr.getInst();
        // APP_CHANNEL is "huawei" in this test setup.
        assertEquals("huawei", sdk.getPropStr("APP_CHANNEL"));
        sdk.setPropStr("GAME_LEVEL", "42");
        assertEquals("42", sdk.getPropStr("GAME_LEVEL"));
        assertEquals(42, sdk.getPropInt("GAME_LEVEL", 0));
        sdk.setPropStr("GAME_LEVEL", "x");
        // A value that is not numeric makes getPropInt return the given default, 7.
        assertEquals(7, sdk.getPropInt("GAME_LEVEL", 7));
        // a module's own value wins; a key it lacks comes from the channel SDK
        SdkBase cpuCore = (SdkBase) ((SdkBase) sdk).getSdkInstMap().get("cpucore");
        assertEquals("huawei", cpuCore.getPropStr("APP_CHANNEL"));
        assertTrue(cpuCore.hasFeature("INNER_MODE_SECOND_CHANNEL"));
        // INNER_MODE_SECOND_CHANNEL is a feature of the cpucore module, not a global prop.
        assertNull(sdk.getPropStr("INNER_MODE_SECOND_CHANNEL"));
    }

    @Test
    public void registeredMethodReachesItsModuleAndItsReplyReachesTheGame() throws Exception {
        // Registering maps the methodId to the cpucore module, and the reply is already stored
        // when ntExtendFunc returns.
        ExtendFunc.register("getBigCores", (SdkBase) ((SdkBase) SdkMgr.getInst()).getSdkInstMap().get("cpucore"));
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getBigCores\"}");
        JSONObject reply = replies().get(0);
        assertEquals("getBigCores", reply.getString("methodId"));
        assertEquals(1, reply.getInt("code"));
    }

    @Test
    public void unknownChannelIsAnsweredRespCode1AndBadJsonIsNotThrown() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"noSuchMethod\",\"channel\":\"no_such_channel\"}");
        SdkMgr.getInst().ntExtendFunc("{not json");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"noSuchMethod\"}");
        List<JSONObject> replies = new ArrayList<>();
        for (JSONObject reply : replies()) {
            if (reply.getString("methodId").equals("noSuchMethod")) {
                replies.add(reply);
            }
        }
        // Of the three calls, only the one naming an unknown channel is answered, with respCode 1.
        // The malformed JSON is swallowed, and the call with no channel gets no reply.
        assertEquals(1, replies.size());
        assertEquals(1, replies.get(0).getInt("respCode"));
    }

    @Test
    public void permissionRequestOnTheBusIsAskedOfTheActivityAndAnsweredToTheGame() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"requestPermission\",\"channel\":\"netease_permission_kit\","
                + "\"requestChannel\":\"cc_moment\",\"isCallGame\":true,\"permissionName\":\"" + Manifest.permission.RECORD_AUDIO + "\"}");
        // Nothing reaches the game until the activity reports the permission result.
        assertTrue(replies().isEmpty());
        Activity activity = controller.get();
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject answer = replies().get(0);
        assertEquals("cc_moment", answer.getString("channel"));
        // The answer carries requestChannel as its channel, and the grant arrives as the string
        // "0".
        assertEquals("0", answer.getString("result"));
    }

    /** A login plug-in that adds its priority to the code it is given. */
    static class Plugin extends SdkBase {
        Plugin(int priority) {
            super(null);
            setPropInt("LOGIN_PLUGIN_PRIORITY", priority);
        }

        @Override
        public void init(OnFinishInitListener listener) {
        }

        @Override
        public String getChannel() {
            return "plugin" + getPropInt("LOGIN_PLUGIN_PRIORITY", 0);
        }

        @Override
        public void extendFunc(String json) {
            try {
                JSONObject request = new JSONObject(json);
                if ("loginPlugin".equals(request.optString("methodId"))) {
                    // The code grows as code * 100 + priority and goes back through SdkMgr as
                    // loginPluginCallback, so the next plug-in or the game receives it.
                    int code = request.getInt("loginDoneCode") * 100 + getPropInt("LOGIN_PLUGIN_PRIORITY", 0);
                    SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"loginPluginCallback\",\"loginDoneCode\":" + code + "}");
                }
            } catch (Exception e) {
                // Any failure is rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void channelLoginRunsTheLoginPluginsHighestPriorityFirstBeforeTheGameGetsIt() {
        SdkBase channel = (SdkBase) SdkMgr.getInst();
        // Clearing the map leaves these two plug-ins as the only modules that can answer the
        // login.
        channel.getSdkInstMap().clear(); // only these two plug-ins
        channel.getSdkInstMap().put("plugin5", new Plugin(5));
        channel.getSdkInstMap().put("plugin10", new Plugin(10));
        channel.loginDone(1);
        // Highest priority first: 1 * 100 + 10 = 110, then 110 * 100 + 5 = 11005; the reverse
        // order would give 10510.
        assertTrue(Engine.calls().toString(), Engine.calls().contains("loginDone[" + channel.getChannel() + ", 11005]"));
    }
}
