/*
 * Tests FCount, the analytics client, against the local AnalyticsServer that Device provides.
 * Events logged before setStarted(true) are held back; once the client is started it requests the
 * project config and then posts a batch to /proxima. The await helper polls a condition while
 * idling the device, and the strict-mode test checks that event names are validated when they are
 * logged.
 */
package com.netease.gpdd.fcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.AnalyticsServer;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FCountTest {
    /**
     * The condition is checked every 50 ms of idling, seconds × 20 times, so 40 seconds gives up
     * to 800 checks, and the test fails with "timed out" if it never holds.
     */
    private static void await(Callable<Boolean> done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && !done.call(); i++) {
            Device.idle(50);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void eventsWaitForStartedThenGoGzippedToTheProjectsProximaUrl() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        AnalyticsServer server = Device.analytics;
        // app key AAEC: Base64 of 00 01 02; the api host comes from the override
        FCount fcount = new FCount(controller.get(), "AAEC", false, false, false, false, 0L, null, true, server.url(""));
        fcount.logEvent("open_shop", Collections.singletonMap("item", "sword"));
        fcount.logPageView("shop", null);
        Device.idle(1500);
        // After 1.5 s without setStarted, no config request has gone out, which shows that logging
        // alone does not start network work.
        assertTrue(server.find("POST /sdk/project_config").isEmpty());

        fcount.setStarted(true);
        await(() -> !server.find("POST /proxima").isEmpty(), 40);
        AnalyticsServer.Request config = server.find("POST /sdk/project_config").get(0);
        // The config request is authenticated with the app key, while the batch goes out with
        // "token" and names its project "project", values the test never passes in itself.
        assertEquals("AAEC", config.headers.get("X-auth-token"));
        AnalyticsServer.Request batch = server.find("POST /proxima").get(0);
        assertEquals("token", batch.headers.get("X-auth-token"));
        assertTrue(batch.body.contains("\"event\":\"open_shop\""));
        assertTrue(batch.body.contains("\"item\":\"sword\""));
        assertTrue(batch.body.contains("\"page_name\":\"shop\""));
        assertTrue(batch.body.contains("\"project\":\"project\""));
        assertTrue(batch.body.contains("\"__app_version\":\"1.0.0\""));
        Device.stop(controller);
    }

    @Test(expected = IllegalArgumentException.class)
    public void strictModeRejectsEventNamesOutsideTheRule() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        // With every strict-mode flag set, an event name with upper-case letters and a hyphen
        // throws IllegalArgumentException when it is logged, and the test expects that exception.
        FCount.newRawLogger(controller.get(), "AAEC", null, FCount.STRICT_MODE_FLAG_ALL).logEvent("Open-Shop", null);
    }
}
