/*
 * Checks the cpucore module against the host's real /sys and /proc files. getBigCores must answer
 * code 1 with each CPU's capacity. Binding a thread by name or by tid to a CPU list must answer 1
 * on success, -1 for a thread name that does not exist and 0 for an empty CPU list. Replies are
 * read synchronously through SdkMgrTest.replies.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import host.Device;
import host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SdkCpuCoreTest {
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

    /**
     * The reply must already be stored when ntExtendFunc returns; with no reply, get(-1) throws.
     */
    private static JSONObject call(String json) throws Exception {
        SdkMgr.getInst().ntExtendFunc(json);
        List<JSONObject> replies = SdkMgrTest.replies();
        return replies.get(replies.size() - 1);
    }

    /** Every CPU of the machine, so a bound thread keeps running as before. */
    private static String allCpus() {
        StringBuilder cpus = new StringBuilder();
        // Counts cpuN directories from 0 up to the first one missing; cpu0 to cpu3 gives
        // "[0,1,2,3]".
        for (int cpu = 0; new File("/sys/devices/system/cpu/cpu" + cpu).isDirectory(); cpu++) {
            cpus.append(cpu == 0 ? "" : ",").append(cpu);
        }
        return "[" + cpus + "]";
    }

    @Test
    public void getBigCoresAnswersEachCpusCapacity() throws Exception {
        JSONObject reply = call("{\"methodId\":\"getBigCores\"}");
        assertEquals(1, reply.getInt("code"));
        File capacity = new File("/sys/devices/system/cpu/cpu0/cpu_capacity");
        // Capacity is compared only where the kernel exposes cpu_capacity.
        if (capacity.exists()) {
            assertEquals(Integer.parseInt(new String(Files.readAllBytes(capacity.toPath())).trim()),
                    reply.getJSONObject("result").getInt("0"));
        }
    }

    @Test
    public void bindAnswersTheBindCodeOrZeroForBadParams() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        CountDownLatch running = new CountDownLatch(1);
        // The worker blocks on done, so it stays alive under its name while it is being bound.
        Thread worker = new Thread(() -> {
            try {
                running.countDown();
                done.await();
            } catch (InterruptedException e) {
                // ends
            }
        }, "cpucore-test");
        worker.start();
        // the system knows the thread by its name only once it runs
        running.await();
        try {
            JSONObject byName = call("{\"methodId\":\"bindThreadToBigCoresViaThreadName\",\"threadName\":\"cpucore-test\",\"cpus\":" + allCpus() + "}");
            assertEquals(1, byName.getInt("code"));
        } finally {
            // Releasing done in finally ends the worker even when the assertion fails.
            done.countDown();
        }
        assertEquals(-1, call("{\"methodId\":\"bindThreadToBigCoresViaThreadName\",\"threadName\":\"no-such-thread\",\"cpus\":[0]}").getInt("code"));
        assertEquals(0, call("{\"methodId\":\"bindThreadToBigCoresViaThreadName\",\"threadName\":\"cpucore-test\",\"cpus\":[]}").getInt("code"));
        // /proc/thread-self links to "<pid>/task/<tid>", so its last element is the tid of the
        // calling test thread.
        int tid = Integer.parseInt(Files.readSymbolicLink(Paths.get("/proc/thread-self")).getFileName().toString());
        assertEquals(1, call("{\"methodId\":\"bindThreadToBigCoresViaTid\",\"tid\":" + tid + ",\"cpus\":" + allCpus() + "}").getInt("code"));
        assertEquals(0, call("{\"methodId\":\"bindThreadToBigCoresViaTid\",\"tid\":" + tid + ",\"cpus\":[]}").getInt("code"));
    }
}
