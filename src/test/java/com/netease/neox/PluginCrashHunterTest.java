/*
 * Checks the crash-report plugin against the shared loopback server. It covers the plugin's
 * configured identity, the posts it uploads as named files with a feature tag, and a crash that is
 * reported only after a restart. Each post is confirmed through the NativeEventCallback for its
 * file name and through the request text the server logged.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.Device;
import host.Engine;
import host.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PluginCrashHunterTest {
    private static PluginCrashHunter plugin(ActivityController<? extends Activity> controller) {
        return (PluginCrashHunter) ((NeoXClient) controller.get()).getPlugin("crashhunter");
    }

    /**
     * Idles up to 100 times for 50 ms each but asserts nothing itself; the assertions that follow
     * on calls and requests do the checking.
     */
    private static void waitFor(String call) {
        for (int i = 0; i < 100 && !Engine.calls().toString().contains(call); i++) {
            Device.idle(50);
        }
    }

    @Test
    public void configuresThePostsAndSendsReports() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        LoopbackServer server = Device.loopback;
        PluginCrashHunter crash = plugin(controller);
        assertEquals("g78", crash.getProject());
        assertEquals("g78-local", crash.getKey());
        assertEquals("1.0.0", crash.getEngineVersion());
        assertEquals("http://127.0.0.1:18466/upload", crash.getUploadUrl());
        assertFalse(crash.isLastTimeCrash());

        Engine.clear();
        crash.postOtherError("lua", "stack of the error");
        waitFor("NativeEventCallback[1, lua.other]");
        // NativeOnPrePost is the first recorded call, ahead of the event callback.
        assertTrue(Engine.calls().get(0).startsWith("NativeOnPrePost["));
        String sent = server.requests().toString();
        // The request names the file as the tag plus .other, with feature OTHER and the stack text
        // after it.
        assertTrue(sent, sent.contains("POST /upload?file=lua.other&feature=OTHER stack of the error"));

        crash.postData("frame", new byte[] {1, 2, 3}, "FPS");
        // The length is checked before any waiting, so postData has already written name plus
        // .data in the cache dir: 3 bytes for {1, 2, 3}.
        assertEquals(3, new File(controller.get().getCacheDir(), "frame.data").length());
        waitFor("NativeEventCallback[1, frame.data]");
        crash.postScriptError("boot", "traceback");
        waitFor("NativeEventCallback[1, boot.script]");
        assertTrue(server.requests().toString().contains("file=boot.script&feature=SCRIPT_ERROR traceback"));

        crash.setSoVersion("2.5.1");
        Device.stop(controller);
        // The version given to setSoVersion survives Device.stop and is what a fresh start
        // reports.
        assertEquals("2.5.1", plugin(Device.start()).getEngineVersion());
    }

    @Test
    public void aCrashIsReportedAtTheNextStartWithTheGameLog() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        NeoXClient client = (NeoXClient) controller.get();
        new File(client.getExternalDataDirectory()).mkdirs();
        Files.write(new File(client.getExternalDataDirectory(), "log.txt").toPath(), "last lines".getBytes(StandardCharsets.UTF_8));
        Engine.clear();
        // Calls the installed default handler directly, so the crash path runs on this thread
        // without ending the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(Engine.calls().contains("NativeOnJavaCrash[]"));
        Device.stop(controller);

        // the reports go to the upload address at the next start, the game's log with them
        PluginCrashHunter crash = plugin(Device.start());
        assertTrue(crash.isLastTimeCrash());
        // log.txt goes up as prelog.txt with the .other suffix, and both a javacrash_ entry and
        // the log's text must reach the server.
        waitFor("NativeEventCallback[1, prelog.txt.other]");
        String sent = Device.loopback.requests().toString();
        assertTrue(sent, sent.contains("javacrash_") && sent.contains("last lines"));
    }
}
