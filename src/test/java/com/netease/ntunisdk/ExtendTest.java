/*
 * Exercises the extend module's methods by sending JSON through ntExtendFunc and reading the
 * replies the engine recorded. Every call idles the main looper, so replies posted there are
 * recorded before the assertions read them. Each test clears the recorded engine calls and starts
 * a fresh device, and stops it afterwards. Some module state is static and outlives a test, so the
 * hotspot test resets the receiver flag and the launch-time test rebuilds the process start with
 * the startup provider.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.huawei.hms.core.HmsCore;
import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ExtendTest {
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

    private static void call(String json) {
        // Idling after the call runs the handlers the module posted, so a reply is in place before
        // it is read.
        SdkMgr.getInst().ntExtendFunc(json);
        Device.idle(0);
    }

    @Test
    public void gameContextInfoAnswersTheGameAndThePage() throws Exception {
        GameSide.login();
        // callback_mode "native,web" makes the module answer twice: an extendFuncCall to the game,
        // and an NGWebViewCallbackToWeb request for the page whose executed_methodId names the
        // method.
        call("{\"methodId\":\"gameContextInfo\",\"callback_mode\":\"native,web\"}");
        JSONObject reply = Replies.last("gameContextInfo");
        assertEquals("huawei", reply.getString("app_channel"));
        assertEquals("g78", reply.getString("game_id"));
        assertEquals(HmsCore.uid() + "@huawei", reply.getString("user_name"));
        JSONObject toWeb = Replies.requests("NGWebViewCallbackToWeb").get(0);
        assertEquals("gameContextInfo", toWeb.getString("executed_methodId"));
        assertEquals("g78", toWeb.getString("game_id"));
    }

    @Test
    public void loginSucceedsAndInstalledPackagesAreAnswered() throws Exception {
        assertTrue(Engine.calls().contains("finishInit[extend, 0]"));
        // instMap is a private static method returning the module map keyed by channel, read here
        // to call the extend module's login directly.
        java.lang.reflect.Method modules = SdkMgr.class.getDeclaredMethod("instMap");
        modules.setAccessible(true);
        SdkExtend extend = (SdkExtend) ((java.util.Map<?, ?>) modules.invoke(null)).get("extend");
        extend.login();
        assertTrue(Engine.calls().contains("loginDone[extend, 0]"));
        assertEquals("SdkExtendUid", extend.getLoginUid());
        // The app's own package answers true and an unknown one false; each spelling of the method
        // id is answered under the spelling that was sent.
        call("{\"methodId\":\"hasPackageInstalled\",\"appId\":\"com.netease.g78\"}");
        call("{\"methodId\":\"HasPackageInstalled\",\"appId\":\"com.example.absent\",\"callback_mode\":\"native\"}");
        call("{\"methodId\":\"hasAppInstalled\",\"channel\":\"extend\"}");
        assertTrue(Replies.last("hasPackageInstalled").getBoolean("result"));
        assertFalse(Replies.last("HasPackageInstalled").getBoolean("result"));
        // The web-view download module answers hasAppInstalled too (without respCode).
        for (JSONObject reply : Replies.of("hasAppInstalled")) {
            assertTrue(reply.getBoolean("result"));
            assertEquals(0, reply.optInt("respCode"));
        }
    }

    @Test
    public void gameModeWithoutASystemGameModeIsUnsupported() throws Exception {
        // The test device offers no system game mode, so registration answers false and the query
        // answers respCode 1000 with text UNSUPPORTED.
        call("{\"methodId\":\"registerGameMode\"}");
        call("{\"methodId\":\"getGameMode\"}");
        assertFalse(Replies.last("registerGameMode").getBoolean("result"));
        JSONObject mode = Replies.last("getGameMode");
        assertEquals(1000, mode.getInt("respCode"));
        assertEquals("UNSUPPORTED", mode.getString("text"));
    }

    @Test
    public void hotspotStateFollowsTheSystemBroadcast() throws Exception {
        // The receiver flag is static: tests share one class loader, so register again for this application.
        java.lang.reflect.Field registered = com.netease.ntunisdk.extend.HotspotInfo.class.getDeclaredField("isRegister");
        registered.setAccessible(true);
        registered.set(null, false);
        com.netease.ntunisdk.extend.HotspotInfo.getInstance().registerReceiver(controller.get());
        call("{\"methodId\":\"HotspotState\"}");
        // A broadcast whose wifi_state is 13 makes the next query report state 13 with state_desc
        // "open"; the reply to the query sent before the broadcast is not checked.
        Intent on = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13);
        RuntimeEnvironment.getApplication().sendBroadcast(on);
        Device.idle(0);
        call("{\"methodId\":\"HotspotState\"}");
        assertEquals("open", Replies.last("HotspotState").getString("state_desc"));
        assertEquals(13, Replies.last("HotspotState").getInt("state"));
    }

    @Test
    public void networkCardStateIsReadOnlyWhileMonitored() throws Exception {
        // readState answers "failed" until monitoring is switched on with switch "1"; after that
        // the state carries both wwan and wlan entries.
        call("{\"methodId\":\"monitorNetworkCardState\",\"action\":\"readState\"}");
        assertEquals("failed", Replies.last("monitorNetworkCardState").getString("result"));
        call("{\"methodId\":\"monitorNetworkCardState\",\"switch\":\"1\"}");
        call("{\"methodId\":\"monitorNetworkCardState\",\"action\":\"readState\"}");
        JSONObject state = Replies.last("monitorNetworkCardState");
        assertEquals("success", state.getString("result"));
        assertTrue(state.has("wwan") && state.has("wlan"));
        // bindNetworkCard with only a type is rejected with PARAM_ERROR.
        call("{\"methodId\":\"bindNetworkCard\",\"type\":\"wlan\"}");
        assertEquals(ExtendCode.PARAM_ERROR.getCode(), Replies.last("bindNetworkCard").getInt("respCode"));
    }

    @Test
    public void unknownMethodsAnswerOnlyWithAChannelAndBadJsonIsDropped() throws Exception {
        // An unknown method is answered with NO_EXIST_METHOD only when the request names a
        // channel; without one nothing is replied, and malformed JSON yields no reply from any
        // module.
        call("{\"methodId\":\"noSuchMethod\",\"channel\":\"extend\"}");
        assertEquals(ExtendCode.NO_EXIST_METHOD.getCode(), Replies.last("noSuchMethod").getInt("respCode"));
        call("{\"methodId\":\"noSuchMethod2\"}");
        assertNull(Replies.last("noSuchMethod2"));
        call("{\"methodId\":\"hasAppInstalled\",\"channel\":\"extend\",\"appId\":}");
        assertTrue(Replies.of("hasAppInstalled").isEmpty());
    }

    @Test
    public void restartAppRelaunchesTheLauncherAndEndsTheProcess() throws Exception {
        SecurityManager old = System.getSecurityManager();
        // The temporary security manager allows every permission but turns System.exit into a
        // SecurityException, so the test JVM keeps running; the old manager is restored in finally
        // even if the call throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            call("{\"methodId\":\"RestartApp\"}");
        } finally {
            System.setSecurityManager(old);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        // The relaunch intent must clear the task, and Robolectric's process shadow must record
        // the kill of this process.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void launchTimesReachThePropsOnceTheLifecycleInitializerRuns() throws Exception {
        // The device is stopped first so the provider runs as at a process start, before the new
        // device starts.
        Device.stop(controller);
        // The host starts the manifest's initializer provider at process start.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.netease.g78.androidx-startup");
        controller = Device.start();
        int first = SdkMgr.getInst().getPropInt("APP_TIME_INTERVAL_FIRST_LAUNCH_MS", 0);
        assertTrue(first > 0);
        // On the first launch both launch-time props hold the same positive value.
        assertEquals(first, SdkMgr.getInst().getPropInt("APP_TIME_INTERVAL_CURRENT_LAUNCH_MS", 0));
    }
}
