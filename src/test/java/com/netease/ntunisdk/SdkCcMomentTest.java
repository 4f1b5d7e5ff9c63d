package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Mp4Info;
import host.TestMedia;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SdkCcMomentTest {
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private File video;

    @Before
    public void start() throws Exception {
        controller = GameSide.start();
        activity = controller.get();
        video = TestMedia.sampleVideo(activity, "moment.mp4");
    }

    @After
    public void stop() {
        Device.stop(controller);
    }

    private String file(String name) {
        return new File(activity.getFilesDir(), name).getPath();
    }

    /** Waits for the worker's reply to methodId (the edit jobs run on the worker thread). */
    private static JSONObject reply(String methodId) throws Exception {
        for (int i = 0; i < 100 && GameSide.last(methodId) == null; i++) {
            Device.idle(50);
        }
        return GameSide.last(methodId);
    }

    /** The media-projection consent: the recorder's request for it, answered as the user does. */
    private void answerProjection(int resultCode) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(consent.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
        Device.idle(0);
    }

    @Test
    public void recordsPausesAndStopsIntoTheMovieFile() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        GameSide.call("{\"methodId\":\"startRecord\",\"channel\":\"cc_moment\",\"muteAudio\":true,\"fileOutput\":\"" + file("rec.mp4") + "\"}");
        answerProjection(Activity.RESULT_OK);
        assertTrue(GameSide.last("startRecord").getBoolean("result"));
        assertEquals("com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService", shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        GameSide.call("{\"methodId\":\"pauseRecord\"}");
        GameSide.call("{\"methodId\":\"isRecording\"}");
        assertTrue(reply("isRecording").getBoolean("isRecording"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4000));
        GameSide.call("{\"methodId\":\"resumeRecord\"}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        GameSide.call("{\"methodId\":\"stopRecord\"}");
        assertTrue(GameSide.last("stopRecord") != null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && "GLThread".equals(t.getName())) {
                t.join(5000);
                assertFalse("the capture's GL thread ends", t.isAlive());
            }
        }
        JSONObject event = GameSide.last("onEvent");
        assertEquals(file("rec.mp4"), event.getString("path"));
        assertEquals(2000, event.getLong("duration"));
        assertEquals(2000, Mp4Info.of(file("rec.mp4")).durationMs);
        assertEquals(0, SdkMgr.getInst().getPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", -1));
        GameSide.call("{\"methodId\":\"isRecording\"}");
        Device.idle(300);
        assertFalse(GameSide.last("isRecording").getBoolean("isRecording"));
    }

    @Test
    public void refusedProjectionIsAnErrorRecord() throws Exception {
        GameSide.call("{\"methodId\":\"startRecord\",\"muteAudio\":true,\"fileOutput\":\"" + file("no.mp4") + "\"}");
        answerProjection(Activity.RESULT_CANCELED);
        JSONObject error = GameSide.last("errorRecord");
        assertEquals(-101, error.getInt("code"));
        assertNull(GameSide.last("startRecord"));
        assertFalse(new File(file("no.mp4")).exists());
    }

    /** Starts a recording with sound: the microphone is asked for through the permission module. */
    private ShadowActivity.PermissionsRequest startWithMicrophone() throws Exception {
        GameSide.call("{\"methodId\":\"startRecord\",\"fileOutput\":\"" + file("mic.mp4") + "\"}");
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals("[" + Manifest.permission.RECORD_AUDIO + "]", java.util.Arrays.toString(ask.requestedPermissions));
        return ask;
    }

    @Test
    public void refusedMicrophoneFailsTheStart() throws Exception {
        ShadowActivity.PermissionsRequest ask = startWithMicrophone();
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {-1});
        Device.idle(0);
        assertEquals("-1", GameSide.last("requestPermission").getString("result"));
        assertEquals("permission denied", GameSide.last("startRecord").getString("error"));
        assertNull(GameSide.last("onRequestPermissions")); // not ngvoice's request
    }

    @Test
    public void grantedMicrophoneGoesOnToTheProjection() throws Exception {
        ShadowActivity.PermissionsRequest ask = startWithMicrophone();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {0});
        Device.idle(0);
        answerProjection(Activity.RESULT_OK);
        assertTrue(GameSide.last("startRecord").getBoolean("result"));
        GameSide.call("{\"methodId\":\"stopRecord\"}");
    }

    @Test
    public void editsThePackagedVideo() throws Exception {
        GameSide.call("{\"methodId\":\"trimVideo\",\"fileInput\":\"" + video + "\",\"fileOutput\":\"" + file("trim.mp4") + "\",\"start\":1000,\"end\":2500}");
        assertEquals(0, reply("trimVideo").getInt("result"));
        assertEquals(1000, Mp4Info.of(file("trim.mp4")).durationMs); // 1000 and 2500 ms become seconds 1 and 2
        GameSide.call("{\"methodId\":\"mergeVideo\",\"fileInputs\":[\"" + video + "\",\"" + file("trim.mp4") + "\"],\"fileOutput\":\"" + file("merged.mp4") + "\"}");
        assertTrue(reply("mergeVideo").getBoolean("result"));
        assertEquals(4000, Mp4Info.of(file("merged.mp4")).durationMs);
        GameSide.call("{\"methodId\":\"mergeVideoWithAudio\",\"videoInput\":\"" + video + "\",\"audioInput\":\"" + file("gone.aac") + "\",\"fileOutput\":\"" + file("va.mp4") + "\"}");
        assertEquals("input files not exist", reply("mergeVideoWithAudio").getString("msg"));
        GameSide.call("{\"methodId\":\"mixAudio\",\"param\":{\"video_path\":\"" + video + "\"}}");
        assertTrue(reply("mixAudio").getString("msg").startsWith("'audio_path,save_path,"));
        GameSide.call("{\"methodId\":\"createVideoCover\",\"videoPath\":\"" + video + "\",\"imagePath\":\"" + file("cover.png") + "\",\"scale\":1,\"mode\":0}");
        assertFalse(reply("createVideoCover").getBoolean("result")); // no decoder on the host: no frame
        Files.write(new File(file("note.txt")).toPath(), "no movie".getBytes(StandardCharsets.UTF_8));
        GameSide.call("{\"methodId\":\"createVideoCover\",\"videoPath\":\"" + file("note.txt") + "\",\"imagePath\":\"" + file("c2.png") + "\",\"scale\":1,\"mode\":0}");
        for (int i = 0; i < 100 && GameSide.replies("createVideoCover").size() < 2; i++) {
            Device.idle(50);
        }
        assertFalse(GameSide.replies("createVideoCover").get(1).getBoolean("result")); // no duration either
        GameSide.call("{\"methodId\":\"transcodeVideo\",\"need_progress\":true,\"transcode_by_reference_video\":{\"ref_file\":\"" + video
                + "\",\"in_files\":[\"" + video + "\"],\"out_files\":[\"" + file("out/t.mp4") + "\"]}}");
        assertTrue(reply("onTranscodeCompleted") != null);
        assertEquals(video.length(), new File(file("out/t.mp4")).length());
    }

    @Test
    public void theGamesNotificationShowsWhileCapturing() throws Exception {
        Notification.Builder game = new Notification.Builder(activity, "moment").setContentTitle("Recording the match");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setNotificationBuilder\"}", game);
        GameSide.call("{\"methodId\":\"startRecord\",\"muteAudio\":true,\"fileOutput\":\"" + file("n.mp4") + "\"}");
        answerProjection(Activity.RESULT_OK);
        Intent capture = shadowOf(activity.getApplication()).getNextStartedService();
        Service service = Robolectric.buildService(ScreenCaptureService.class, capture).create().startCommand(0, 1).get();
        assertEquals("Recording the match", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        GameSide.call("{\"methodId\":\"stopRecord\"}");
    }

    @Test
    public void gameVoiceAndSettingsGoToTheRecorder() throws Exception {
        GameSide.call("{\"methodId\":\"pushGameVoiceData\",\"voiceData\":[1,2,3],\"size\":3}");
        assertEquals(-1, GameSide.last("pushGameVoiceData").getInt("result"));
        GameSide.call("{\"methodId\":\"initGameVoice\",\"audioSampleRate\":48000}");
        assertEquals(0, GameSide.last("initGameVoice").getInt("result"));
        GameSide.call("{\"methodId\":\"pushGameVoiceData\",\"voiceData\":[1,2,3],\"size\":2}");
        assertEquals(2, GameSide.last("pushGameVoiceData").getInt("result"));
        GameSide.call("{\"methodId\":\"ccUnInitGameVoice\"}");
        GameSide.call("{\"methodId\":\"pushGameVoiceData\",\"voiceData\":[1],\"size\":1}");
        assertEquals(-1, GameSide.last("pushGameVoiceData").getInt("result"));
        int before = host.Engine.calls().size();
        GameSide.call("{\"methodId\":\"noSuchMoment\"}");
        assertEquals(before, host.Engine.calls().size());
    }
}
