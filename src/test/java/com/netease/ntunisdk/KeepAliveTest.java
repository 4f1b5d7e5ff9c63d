/*
 * Checks that DaemonUtil starts DaemonService only after the game activity has stayed in the
 * background for a while, and stops the service once the activity resumes. The test pauses and
 * stops the activity, advances the device clock to show that no service has started at 500 and one
 * has after a further 700, then creates that service to read its foreground notification and the
 * screen a tap on it opens. Finally it resumes the activity and expects a stop request for the
 * same service.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.netease.ntunisdk.kas.ComebackActivity;
import com.netease.ntunisdk.kas.DaemonService;
import com.netease.ntunisdk.kas.DaemonUtil;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    @Test
    public void theServiceRunsOnlyWhileTheGameIsInTheBackground() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        // What the downloader's GlobalOptions does for the option backgroundalive=true, with the
        // activity that its ContextRef holds.
        DaemonUtil.init(controller.get());
        // idle(0) runs the pending tasks, so init completes before the activity leaves the
        // foreground.
        Device.idle(0);
        controller.pause().stop();
        Device.idle(500);
        // peek leaves the queue as it is. At 500 the start must not have happened yet, but by 1200
        // it must have.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        Device.idle(700);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());

        ServiceController<DaemonService> service = Robolectric.buildService(DaemonService.class, started).create();
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("G78 is running", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ComebackActivity.class.getName(), tap.getComponent().getClassName());
        // The service is destroyed here by hand, so the stop checked below has to come from
        // resuming the activity.
        service.destroy();

        controller.start().resume();
        Device.idle(0);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(DaemonService.class.getName(), stopped.getComponent().getClassName());
        Device.stop(controller);
    }
}
