package com.netease.sdk.notificationkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import host.Device;
import host.Engine;
import host.FileServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationKitTest {
    private ActivityController<? extends Activity> controller;

    @Before
    public void start() throws Exception {
        // The kit is a process-wide singleton; tests share one class loader, so each starts with a new one.
        Field manager = NotificationKitManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        Engine.clear();
        controller = Device.start();
    }

    @After
    public void stop() {
        Device.stop(controller);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aDownloadJobShowsItsTitleAndProgressUntilItEnds() throws Exception {
        assertTrue(Engine.calls().contains("finishInit[notificationkit, 0]"));
        FileServer server = Device.files;
        byte[] data = new byte[60000];
        server.put("/n.bin", data).slow("/n.bin", 40); // about 2.4 s: the bar refreshes at least twice
        File file = new File(new File(controller.get().getExternalFilesDir(null), "dl"), "n.bin");
        String job = new JSONObject().put("projectid", "").put("type", "other").put("downloadid", "n1")
                .put("available_space_left", "1073741824").put("downfile", new JSONArray().put(new JSONObject()
                        .put("targeturl", server.url("/n.bin")).put("filepath", file.getPath()).put("size", "" + data.length))).toString();
        SdkMgr.getInst().ntExtendFunc(new JSONObject().put("methodId", "wbDownload").put("channel", "webview_orbit")
                .put("notificationProgressTitle", "Game update").put("executeJson", job).toString());
        List<Integer> seen = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 400 && !seen.contains(100); i++) {
            Device.idle(25);
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                int p = n.extras.getInt(Notification.EXTRA_PROGRESS, -1);
                if (p >= 0 && !seen.contains(p)) {
                    seen.add(p);
                    titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
                }
            }
        }
        assertTrue(seen.toString(), seen.size() >= 2 && seen.contains(100));
        assertEquals("Game update", titles.get(0));
    }

    @Test
    public void thePauseAndContinueButtonsReachTheListener() throws Exception {
        NotificationKitManager kit = NotificationKitManager.getInstance();
        kit.initNotification(controller.get(), "p1");
        List<String> clicks = new ArrayList<>();
        JSONObject data = new JSONObject().put("code", 0).put("bytes", 50).put("size", 100);
        NotificationConfig config = new NotificationConfig(1, 200, "p1");
        kit.registerNotificationBarListener(config, new NotificationListener() {
            public JSONObject onReceiveData() {
                return data;
            }

            public void onSendData(JSONObject jsonObject) {
            }
        }, new NotificationOnClickImp() {
            public void continueDonwload() {
                clicks.add("continue");
            }

            public void pauseDownload() {
                clicks.add("pause");
            }
        });
        int id = Math.abs("p1".hashCode());
        Notification shown = shadowOf(notifications()).getNotification(id);
        assertTrue(shown.bigContentView != null);
        controller.get().sendBroadcast(new Intent("ACTION_PAUSE_DOWNLOAD").setPackage("com.netease.g78").putExtra("Plugin_Name", "p1"));
        Device.idle(0);
        controller.get().sendBroadcast(new Intent("ACTION_CONTINUE_DOWNLOAD").setPackage("com.netease.g78").putExtra("Plugin_Name", "p1"));
        Device.idle(0);
        assertEquals("[pause, continue]", clicks.toString());
        kit.destroyNotification("p1");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(null, shadowOf(notifications()).getNotification(id));
    }

    @Test
    public void theLanguageComesFromLanguageCodeOrSetLanguage() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setLanguage\",\"language\":\"ZH_TW\"}");
        assertTrue(NotificationUtils.getString(controller.get(), R.string.netease_notificationkit_sdk__action_pause_download).length() > 0);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setLanguage\",\"language\":\"XX\"}");
        assertEquals("Pause", NotificationUtils.getString(controller.get(), R.string.netease_notificationkit_sdk__action_pause_download));
    }
}
