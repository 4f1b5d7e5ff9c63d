/*
 * Exercises the switch_launch_icon module through ntExtendFunc: the support check, the icon
 * listings, immediate switches checked against the package manager's component states, switches
 * deferred to the background or to a JobScheduler job, and error codes. Each icon is a component
 * of com.netease.g78 named PREFIX plus the icon name, and state reads its enabled setting. Every
 * test sets IS_MUMU before calling, because the host counts as an emulator.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;

import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SwitchLaunchIconTest {
    private static final String PREFIX = "com.netease.g78.LaunchIcon_";
    private ActivityController<? extends Activity> controller;

    @Before
    public void start() throws Exception {
        Engine.clear();
        controller = Device.start();
        // The host reports itself as an emulator; the MuMu switch is the setting that admits it.
        SdkMgr.getInst().setPropInt("IS_MUMU", 1);
    }

    @After
    public void stop() {
        Device.stop(controller);
    }

    /**
     * extra is raw JSON appended after methodId, so it must start with a comma or be empty. The
     * call idles the main looper once and returns the last reply for methodId, or null.
     */
    private static JSONObject call(String methodId, String extra) throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"channel\":\"switch_launch_icon\",\"methodId\":\"" + methodId + "\"" + extra + "}");
        Device.idle(0);
        return Replies.last(methodId);
    }

    private static int state(String alias) {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getComponentEnabledSetting(new ComponentName("com.netease.g78", PREFIX + alias));
    }

    @Test
    public void switchIconNowEnablesTheChosenAlias() throws Exception {
        assertTrue(call("isSupported", "").getBoolean("result"));
        String all = call("getAllLaunchIconInfo", "").toString();
        // The listing names the festival icon but never default_clone.
        assertTrue(all, all.contains("LaunchIcon_festival") && !all.contains("default_clone"));
        JSONObject switched = call("switchIcon", ",\"iconName\":\"festival\"");
        assertEquals(0, switched.getInt("errorCode"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("festival"));
        // Switching enables the chosen component and disables the default one.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("default"));
        assertTrue(call("getCurrentLaunchIconInfo", "").toString().contains("festival"));
        call("switchIcon", ",\"iconName\":\"default\"");
        // Switching back to default enables default_clone rather than default.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("default_clone"));
    }

    @Test
    public void aBackgroundSwitchWaitsUntilTheGameLeavesTheForeground() throws Exception {
        call("switchIcon", ",\"iconName\":\"festival\",\"executeWhenBackground\":true");
        // With executeWhenBackground the switch is held while the activity is in the foreground.
        assertTrue(state("festival") != PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        controller.pause().stop();
        Device.idle(0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("festival"));
        // The activity is brought back to the foreground before the teardown runs.
        controller.start().resume();
    }

    @Test
    public void aDelayedSwitchIsAJobUntilCancelled() throws Exception {
        // delayTime 60 with a brand list that holds this device's Build.BRAND turns the switch
        // into one pending job, and cancelDelayMission removes it.
        call("switchIcon", ",\"iconName\":\"festival\",\"delayTime\":60,\"enableDelayBrands\":[\"" + Build.BRAND + "\"]");
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertEquals(1, jobs.getAllPendingJobs().size());
        call("cancelDelayMission", "");
        assertEquals(0, jobs.getAllPendingJobs().size());
    }

    @Test
    public void errorsCarryTheirCodes() throws Exception {
        // An unknown icon gives errorCode 1, an unknown method gives respCode 1, and once
        // IS_DSEMULATOR is set a switch gives errorCode 3.
        assertEquals(1, call("switchIcon", ",\"iconName\":\"nosuch\"").getInt("errorCode"));
        assertEquals(1, call("noSuchMethod", "").getInt("respCode"));
        SdkMgr.getInst().setPropInt("IS_DSEMULATOR", 1);
        assertEquals(3, call("switchIcon", ",\"iconName\":\"festival\"").getInt("errorCode"));
    }
}
