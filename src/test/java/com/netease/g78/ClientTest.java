/*
 * Robolectric tests that drive the Client activity and check what it reports to the engine.
 * Device.start builds and starts the activity, Device.idle lets queued work run, and Device.stop
 * tears it down. Engine keeps a log of engine calls as strings such as "initRt[com.netease.g78]",
 * and the tests assert on that log. The tests cover plugin lookup, the init report of the channel
 * and every configured module, the order of plugin lifecycle callbacks relative to the engine's
 * resume call, and the values Client gives the engine.
 */
package com.netease.g78;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.netease.neox.NeoXClient;
import com.netease.neox.PluginBase;
import com.netease.ntunisdk.base.ApplicationHandler;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    @Test
    public void startsResumesAndStopsCleanly() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        Client client = (Client) controller.get();
        // The engine runtime is initialised with the package name, and a resume record shows that
        // the started activity reached onResume.
        assertTrue(Engine.calls().contains("initRt[com.netease.g78]"));
        assertTrue(Engine.calls().contains("NativeOnResume[]"));
        assertNotNull(client.getPlugin("neoxview"));
        assertNull(client.getPlugin("no-such-plugin"));
        // the channel and every configured module report their init success (cpucore's code is 2)
        SdkBase channel = (SdkBase) SdkMgr.getInst();
        // The channel must hold one SDK instance for each entry in the "modules" array of the
        // config that ApplicationHandler reads, so a module that was configured but never built
        // fails here.
        assertEquals(ApplicationHandler.readConfig(client).getJSONArray("modules").length(), channel.getSdkInstMap().size());
        List<SdkBase> sdks = new ArrayList<>();
        sdks.add(channel);
        for (Object module : channel.getSdkInstMap().values()) {
            sdks.add((SdkBase) module);
        }
        for (SdkBase sdk : sdks) {
            // For a channel named "x" this builds "finishInit[x, 0]", and for cpucore it builds
            // "finishInit[cpucore, 2]".
            String done = "finishInit[" + sdk.getChannel() + ", " + (sdk.getChannel().equals("cpucore") ? 2 : 0) + "]";
            // Init finishes asynchronously, so this polls up to 100 times with 20 ms of idling
            // between checks before the assertion gives up.
            for (int i = 0; i < 100 && !Engine.calls().contains(done); i++) {
                Device.idle(20);
            }
            // The whole call log is the failure message, so a missing record can be compared with
            // the ones that did arrive.
            assertTrue(Engine.calls().toString(), Engine.calls().contains(done));
        }
        Device.stop(controller);
        assertTrue(client.isDestroyed());
    }

    @Test
    public void lifecycleReachesEveryPluginAfterTheEngineHearsOfResume() throws Exception {
        // The log is cleared because the probe's onResume records whether NativeOnResume is
        // already present, and a record left over from an earlier test would make that check pass
        // falsely.
        Engine.clear();
        List<String> seen = new ArrayList<>();
        ActivityController<Client> controller = org.robolectric.Robolectric.buildActivity(Client.class);
        // The probe is registered before setup() so that it also receives onCreate and onStart.
        controller.get().registerPlugin(new PluginBase() {
            public String getName() { return "probe"; }
            public void onCreate(Activity a, android.os.Bundle b) { seen.add("create"); }
            public void onStart(Activity a) { seen.add("start"); }
            // This records "resume true" only when the engine was told of the resume before the
            // plugins were, which checks the order of the two steps.
            public void onResume(Activity a) { seen.add("resume " + Engine.calls().contains("NativeOnResume[]")); }
            public void onPause(Activity a) { seen.add("pause"); }
            public void onStop(Activity a) { seen.add("stop"); }
            public void onDestroy(Activity a) { seen.add("destroy"); }
            public void onNewIntent(Activity a, Intent i) { seen.add("intent"); }
            public void onActivityResult(Activity a, int req, int res, Intent d) { seen.add("result " + req); }
        });
        controller.setup();
        controller.newIntent(new Intent());
        // The call is made directly with request code 7 and null data, and the probe is expected
        // to see "result 7".
        controller.get().onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        assertEquals("[create, start, resume true, intent, result 7, pause, stop, destroy]", seen.toString());
    }

    @Test
    public void answersTheEngineFromTheManifestResourcesAndAssets() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        NeoXClient client = (NeoXClient) controller.get();
        assertEquals("com.netease.g78", client.getAppPackageName());
        assertEquals(1, client.getAppVersionCode());
        assertEquals("1.0.0", client.getAppVersionName());
        assertEquals(Build.MODEL, client.getBuildInfo(NeoXClient.BUILDINFO_MODEL));
        // 99 matches no build-info key, so the answer is the fallback "Unknown".
        assertEquals("Unknown", client.getBuildInfo(99));
        String filesDir = client.getFilesDir().getAbsolutePath();
        // The engine's data directory is the app's files directory with "/neox" appended, and the
        // documents directory is "/Documents" under the external one.
        assertEquals(filesDir + "/neox", client.getDataDirectory());
        String external = client.getExternalFilesDir(null).getAbsolutePath() + "/neox";
        assertEquals(external, client.getExternalDataDirectory());
        assertEquals(external + "/Documents", client.getDocumentsDirectory());
        // A path that is not a directory and a path that does not exist both give false and a null
        // listing rather than an empty one.
        assertFalse(client.isAssetPathDirectory("ntunisdk_config"));
        assertNull(client.listAssetPaths("ntunisdk_config"));
        assertFalse(client.isAssetPathDirectory("no/such/path"));
        assertNull(client.listAssetPaths("no/such/path"));
        // terminate's effect is only checked after Device.idle(0) has run the queued work.
        client.terminate();
        Device.idle(0);
        assertTrue(client.isFinishing());
        Device.stop(controller);
    }
}
