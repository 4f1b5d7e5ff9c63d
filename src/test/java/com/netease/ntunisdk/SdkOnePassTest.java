/*
 * Checks the netease_one_pass module: the phone-mask upload must send exactly one DRPF report
 * built from the SIM line number, an unknown method must be answered only when it names this
 * channel, and login must reach the game with code 0. Each test clears the Engine record, starts
 * the device and takes the module from the SDK instance map by its channel key.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.ntunisdk.base.SdkBase;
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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkOnePassTest {
    private ActivityController<? extends Activity> client;
    private SdkBase onePass;

    @Before
    public void start() throws Exception {
        Engine.clear();
        client = Device.start();
        onePass = (SdkBase) ((SdkBase) SdkMgr.getInst()).getSdkInstMap().get("netease_one_pass");
    }

    @After
    public void stop() {
        Device.stop(client);
    }

    /**
     * Scans the logs of every tag and keeps the text after "DRPF ", so each entry should be the
     * JSON of one report.
     */
    private static List<String> drpf() {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("DRPF ")) {
                // 5 is the length of "DRPF ".
                found.add(item.msg.substring(item.msg.indexOf("DRPF ") + 5));
            }
        }
        return found;
    }

    @Test
    public void uploadOnePassPhoneMaskReportsThePrefetchedMaskedNumber() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The mask keeps the first three and last four digits of the national number: 13812345678
        // becomes 138****5678.
        shadowOf(tm).setLine1Number("+8613812345678");
        // The module is initialised first, since the upload reports the number prefetched at init.
        onePass.init(code -> { });
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"uploadOnePassPhoneMask\"}");
        Device.idle(100);
        List<String> reports = drpf();
        // The report list is the failure message, so an unexpected count shows what was logged.
        assertEquals(reports.toString(), 1, reports.size());
        JSONObject report = new JSONObject(reports.get(0));
        assertEquals("SDKPhoneMask", report.getString("type"));
        assertEquals("138****5678", report.getString("p_mask"));
        assertEquals("g78", report.getString("project"));
    }

    @Test
    public void unknownMethodsAnswerOnlyWhenNamedAndLoginSucceeds() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"nothing\",\"channel\":\"netease_one_pass\"}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"nothing\"}");
        Device.idle(50);
        List<JSONObject> answers = Engine.replies("nothing");
        // Only the request that names netease_one_pass is answered, with respCode 1; the one with
        // no channel gets no reply.
        assertEquals(1, answers.size());
        assertEquals(1, answers.get(0).getInt("respCode"));
        onePass.login();
        assertTrue(Engine.calls().toString(), Engine.calls().contains("loginDone[netease_one_pass, 0]"));
    }
}
