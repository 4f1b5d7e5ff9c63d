/*
 * Checks that the hms_oaid module reads the OAID at init from a bound system service.
 * installHmsCore registers a resolve entry and a fake binder for the OPENIDS_SERVICE intent, which
 * answers transaction 1 with the id and any other transaction with the tracking-limit flag. The
 * module finishes init asynchronously, so waitInit polls the engine's recorded calls for
 * finishInit[hms_oaid, 0] before any prop is read.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Parcel;

import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HmsOaidTest {
    private static final String OAID = "5f0e1c2d-3b4a-4c5d-8e9f-0a1b2c3d4e5f";

    /** The phone's HMS Core: its OAID service answers the id and the tracking limit. */
    private static void installHmsCore(boolean limited) {
        ComponentName name = new ComponentName("com.huawei.hwid", "com.huawei.hms.OaidService");
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
        ServiceInfo info = new ServiceInfo();
        info.packageName = name.getPackageName();
        info.name = name.getClassName();
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.serviceInfo = info;
        // Both the resolve entry and the bind mapping are needed: the first lets the intent
        // resolve to the service, the second gives the bind its binder.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, resolve);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The caller must have written the interface token first, and the reply starts
                // with the no-exception header an AIDL proxy reads before the payload.
                data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                reply.writeNoException();
                // Transaction 1 returns the id string; any other transaction returns 1 when
                // limited and 0 otherwise.
                if (code == 1) {
                    reply.writeString(OAID);
                } else {
                    reply.writeInt(limited ? 1 : 0);
                }
                return true;
            }
        });
    }

    private static boolean waitInit() {
        // Polls up to 100 times with 50 ms of idling each, returning false on timeout.
        for (int i = 0; i < 100; i++) {
            if (Engine.calls().contains("finishInit[hms_oaid, 0]")) {
                return true;
            }
            Device.idle(50);
        }
        return false;
    }

    @Test
    public void initReadsTheOaidFromHmsCore() throws Exception {
        Engine.clear();
        installHmsCore(false);
        ActivityController<? extends Activity> controller = Device.start();
        assertTrue(waitInit());
        // The same id is stored under both OAID and MSA_OAID.
        assertEquals(OAID, SdkMgr.getInst().getPropStr("OAID"));
        assertEquals(OAID, SdkMgr.getInst().getPropStr("MSA_OAID"));
        Device.stop(controller);
    }

    @Test
    public void withoutHmsCoreOrWithALimitInitStillFinishesWithoutAnId() throws Exception {
        Engine.clear();
        ActivityController<? extends Activity> controller = Device.start();
        assertTrue(waitInit());
        // Without the service, init still finishes with code 0 but stores no OAID.
        assertNull(SdkMgr.getInst().getPropStr("OAID"));
        Device.stop(controller);

        // Clearing before the restart makes waitInit see the second init's finishInit, not the
        // first one's; with the limit flag set no id is stored either.
        Engine.clear();
        installHmsCore(true);
        controller = Device.start();
        assertTrue(waitInit());
        assertNull(SdkMgr.getInst().getPropStr("OAID"));
        Device.stop(controller);
    }
}
