/*
 * Checks each phone maker's performance module through the game's extend-function channel. Each
 * test sets the brand or manufacturer with ShadowBuild, starts the game with GameSide.start, sends
 * methodId requests with GameSide.call, and reads the newest reply with GameSide.last, optionally
 * picking one module's tag. Temperature changes arrive as a sticky battery broadcast, and the
 * modules turn them into pushed updates such as onPhoneInfoUpdated or performanceCallback. Each
 * module has its own reply codes for success, bad arguments, unknown methods and features not yet
 * available. Every test stops its activity at the end.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;

import host.Device;
import host.VivoDaemon;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class PerformanceModulesTest {

    /** The phone's battery reports a temperature (tenths of a degree); the makers' services watch it. */
    private static void batteryAt(int tenths) {
        // The broadcast is sticky, so a receiver registered later still gets the last value. The
        // vivo test relies on this by setting the battery before the game starts.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
        Device.idle(0);
    }

    @Test
    public void huaweiAnswersOnHuaweiPhonesAndPushesPhoneInfo() throws Exception {
        ShadowBuild.setBrand("huawei");
        ActivityController<? extends Activity> c = GameSide.start();
        GameSide.call("{\"methodId\":\"isPerformanceValid\"}");
        // The tag picks this module's reply, because other modules answer isPerformanceValid too.
        assertTrue(GameSide.last("isPerformanceValid", "huawei_performance").getBoolean("result"));
        GameSide.call("{\"methodId\":\"getPhoneInfo\"}");
        JSONObject info = GameSide.last("getPhoneInfo");
        assertEquals("huawei_performance", info.getString("tag"));
        assertTrue(info.has("tempLevel"));
        // 430 tenths, that is 43.0 degrees, is pushed as tempLevel 2.
        batteryAt(430);
        assertEquals(2, GameSide.last("onPhoneInfoUpdated").getInt("tempLevel"));
        Device.stop(c);
    }

    @Test
    public void huaweiIsNotValidOnOtherPhones() throws Exception {
        ShadowBuild.setBrand("google");
        ActivityController<? extends Activity> c = GameSide.start();
        GameSide.call("{\"methodId\":\"isPerformanceValid\"}");
        // On another brand the module still replies, with result false.
        assertFalse(GameSide.last("isPerformanceValid", "huawei_performance").getBoolean("result"));
        Device.stop(c);
    }

    @Test
    public void honorChecksValuesAndPushesPhoneInfo() throws Exception {
        ShadowBuild.setBrand("honor");
        ActivityController<? extends Activity> c = GameSide.start();
        GameSide.call("{\"methodId\":\"setSceneHint\",\"channel\":\"honor_performance\",\"status\":1,\"type\":1,\"scene\":2}");
        // Before an isPerformanceValid call that carries a version, setSceneHint is refused with
        // errorCode 1. Afterwards the same request gets respCode 0.
        assertEquals(1, GameSide.last("setSceneHint").getInt("errorCode"));
        GameSide.call("{\"methodId\":\"isPerformanceValid\",\"majorVersion\":\"1\",\"minVersion\":\"0\"}");
        assertTrue(GameSide.last("isPerformanceValid", "honor_performance").getBoolean("result"));
        GameSide.call("{\"methodId\":\"setSceneHint\",\"channel\":\"honor_performance\",\"status\":1,\"type\":1,\"scene\":2}");
        assertEquals(0, GameSide.last("setSceneHint").getInt("respCode"));
        GameSide.call("{\"methodId\":\"setSceneHint\",\"channel\":\"honor_performance\",\"status\":1,\"type\":1,\"scene\":50}");
        // Scene 50 gets respCode 2 where scene 2 got 0, and fps 61 and the hot-control area below
        // get 2 as well.
        assertEquals(2, GameSide.last("setSceneHint").getInt("respCode"));
        GameSide.call("{\"methodId\":\"updateGameSetting\",\"channel\":\"honor_performance\",\"fps\":61}");
        assertEquals(2, GameSide.last("updateGameSetting").getInt("respCode"));
        GameSide.call("{\"methodId\":\"setTPHotCtrlArea\",\"channel\":\"honor_performance\",\"id\":1,\"x\":10,\"y\":10}");
        assertEquals(2, GameSide.last("setTPHotCtrlArea").getInt("respCode"));
        GameSide.call("{\"methodId\":\"updateGameStatus\",\"channel\":\"honor_performance\",\"playerCount\":4,\"latency\":30}");
        assertEquals(0, GameSide.last("updateGameStatus").getInt("respCode"));
        GameSide.call("{\"methodId\":\"noSuchMethod\",\"channel\":\"honor_performance\"}");
        // An unknown methodId on this channel answers respCode 1.
        assertEquals(1, GameSide.last("noSuchMethod").getInt("respCode"));
        batteryAt(390);
        // The push comes after a delay, so the clock is advanced by a further 100.
        Device.idle(100);
        // This module nests its fields in an info string, and 390 tenths arrives as tempLevel 1.
        assertEquals(1, new JSONObject(GameSide.last("onPhoneInfoUpdated").getString("info")).getInt("tempLevel"));
        Device.stop(c);
    }

    @Test
    public void xiaomiAnswersWithItsCodesAndPushes() throws Exception {
        ShadowBuild.setManufacturer("xiaomi");
        // The module is detected from the manufacturer together with this version property.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        ActivityController<? extends Activity> c = GameSide.start();
        GameSide.call("{\"methodId\":\"isPerformanceValid\"}");
        assertTrue(GameSide.last("isPerformanceValid", "xiaomi_performance").getBoolean("result"));
        GameSide.call("{\"methodId\":\"updateGameInfo\",\"channel\":\"xiaomi_performance\",\"info\":{\"scene\":1}}");
        assertEquals(0, GameSide.last("updateGameInfo").getInt("respCode"));
        GameSide.call("{\"methodId\":\"updateGameInfo\",\"channel\":\"xiaomi_performance\"}");
        // Without info the call gets respCode 2, and an updating value that is not a flag gets
        // 999.
        assertEquals(2, GameSide.last("updateGameInfo").getInt("respCode"));
        GameSide.call("{\"methodId\":\"gameUpdating\",\"channel\":\"xiaomi_performance\",\"updating\":\"soon\"}");
        assertEquals(999, GameSide.last("gameUpdating").getInt("respCode"));
        GameSide.call("{\"methodId\":\"registerThermalChangedListener\",\"channel\":\"xiaomi_performance\"}");
        GameSide.call("{\"methodId\":\"registerThermalChangedListener\",\"channel\":\"xiaomi_performance\"}");
        // The second registration answers respCode 4. Later pushes still arrive under the same
        // methodId: 460 tenths comes as thermalLevel 3.
        assertEquals(4, GameSide.last("registerThermalChangedListener").getInt("respCode"));
        batteryAt(460);
        Device.idle(100);
        assertEquals(3, GameSide.last("registerThermalChangedListener").getInt("thermalLevel"));
        // NetBooster: disabled until bound, then its own checks
        GameSide.call("{\"methodId\":\"isSupportDualWifi\",\"channel\":\"xiaomi_performance\"}");
        // Before bindNetBooster, isSupportDualWifi answers 5.
        assertEquals(5, GameSide.last("isSupportDualWifi").getInt("respCode"));
        GameSide.call("{\"methodId\":\"bindNetBooster\",\"channel\":\"xiaomi_performance\"}");
        assertTrue(GameSide.last("netBoosterState").getBoolean("netBoosterEnable"));
        GameSide.call("{\"methodId\":\"registerNetLinkCallback\",\"channel\":\"xiaomi_performance\",\"interval\":9}");
        assertEquals(2, GameSide.last("registerNetLinkCallback").getInt("respCode"));
        GameSide.call("{\"methodId\":\"noSuchMethod\",\"channel\":\"xiaomi_performance\"}");
        assertEquals(1, GameSide.last("noSuchMethod").getInt("respCode"));
        GameSide.call("{\"methodId\":\"unbindNetBooster\",\"channel\":\"xiaomi_performance\"}");
        assertFalse(GameSide.last("netBoosterState").getBoolean("netBoosterEnable"));
        GameSide.call("{\"methodId\":\"unbindNetBooster\",\"channel\":\"xiaomi_performance\"}");
        // Unbinding a second time answers 3.
        assertEquals(3, GameSide.last("unbindNetBooster").getInt("respCode"));
        // another maker's phone has no booster service
        ShadowBuild.setManufacturer("google");
        GameSide.call("{\"methodId\":\"isPerformanceValid\"}");
        // The manufacturer is changed after start and the next isPerformanceValid sees it, so the
        // check is made on every call, not once at start.
        assertFalse(GameSide.last("isPerformanceValid", "xiaomi_performance").getBoolean("result"));
        Device.stop(c);
    }

    @Test
    public void oppoNotifierReportsTheSystemAndTheLastBoost() throws Exception {
        ShadowBuild.setManufacturer("oppo");
        ActivityController<? extends Activity> c = GameSide.start();
        GameSide.call("{\"methodId\":\"updateGameInfo\"}");
        GameSide.call("{\"methodId\":\"registerNotifier\"}");
        GameSide.call("{\"methodId\":\"appActionLoading\",\"gameOrApp\":\"game\",\"loadTime\":3,\"level\":1}");
        GameSide.call("{\"methodId\":\"appActionBurst\",\"gameOrApp\":\"both\",\"burstTime\":3,\"level\":1}");
        batteryAt(300);
        JSONObject status = new JSONObject(GameSide.last("registerNotifier").getString("result"));
        assertEquals(0, status.getInt("thermalLevel"));
        // 300 tenths gives thermalLevel 0. lastAction stays gameActionLoading even though
        // appActionBurst with both was sent after it.
        assertEquals("gameActionLoading", status.getString("lastAction"));
        Device.stop(c);
    }

    @Test
    public void samsungConvertsParamsAndPushesTemperature() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ActivityController<? extends Activity> c = GameSide.start();
        GameSide.call("{\"methodId\":\"IsPerformanceValid\"}");
        // methodId is matched with its case, so IsPerformanceValid gets no reply from this module.
        assertNull(GameSide.last("IsPerformanceValid", "samsung_performance"));
        GameSide.call("{\"methodId\":\"isPerformanceValid\"}");
        assertTrue(GameSide.last("isPerformanceValid", "samsung_performance").getBoolean("result"));
        GameSide.call("{\"methodId\":\"transferThreadId\",\"threadId\":4242}");
        assertEquals(0, GameSide.last("transferThreadId").getInt("result"));
        batteryAt(440);
        // 440 tenths is pushed as temperatureLevel 2.
        assertEquals(2, GameSide.last("performanceCallback").getInt("temperatureLevel"));
        Device.stop(c);
    }

    @Test
    public void vivoTalksToTheDaemon() throws Exception {
        // a fresh process: no daemon connection made yet
        java.lang.reflect.Field client = VGBClient.class.getDeclaredField("sVGBClient");
        // sVGBClient is static, so a connection left by an earlier test in the same process is
        // cleared by reflection first.
        client.setAccessible(true);
        client.set(null, null);
        // The daemon is started and the battery is set before the game starts, so the module's
        // first connection finds both.
        VivoDaemon.start();
        batteryAt(410);
        ActivityController<? extends Activity> c = GameSide.start();
        GameSide.call("{\"methodId\":\"isPerformanceValid\"}");
        // The daemon answers on its own schedule, so the clock is advanced before the reply is
        // read.
        Device.idle(300);
        assertTrue(GameSide.last("isPerformanceValid", "vivo_performance").getBoolean("result"));
        GameSide.call("{\"methodId\":\"transferGameInfo\",\"fps\":60,\"scene\":2}");
        Device.idle(500);
        assertEquals("true", GameSide.last("transferGameInfo").getString("result"));
        // The first message the daemon receives must carry 60, the fps that was sent, under the
        // key "3".
        assertTrue(VivoDaemon.received().toString(), VivoDaemon.received().get(0).contains("\"3\":\"60\""));
        JSONObject pushed = GameSide.last("performanceCallback");
        assertNotNull(pushed);
        // 410 tenths arrives as 41, in whole degrees.
        assertEquals(41, pushed.getInt("temperature"));
        Device.stop(c);
        // The daemon is stopped only after the activity that talked to it has stopped.
        VivoDaemon.stop();
    }
}
