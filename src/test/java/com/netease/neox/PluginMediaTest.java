/*
 * Tests the media plugin on a 3 s, 320×240 sample clip. It covers reading the clip's metadata,
 * saving to the album through the content resolver, and picking and capturing through activity
 * results. It also plays the clip with the textured, windowed and memory players, opens a shadow
 * camera and transcodes. Each test starts a fresh client with a cleared call record and asserts
 * the native callbacks the plugin makes, keyed by the handle set on each player.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.netease.neox.media.IVideoPlayer;
import com.netease.neox.media.VideoPlayerMemory;
import com.netease.neox.media.camera.IHWCamera;

import host.Device;
import host.Engine;
import host.TestMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginMediaTest {
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private PluginMedia media;
    private File video;

    @Before
    public void start() throws Exception {
        controller = Device.start();
        activity = controller.get();
        media = (PluginMedia) ((NeoXClient) activity).getPlugin("media");
        video = TestMedia.sampleVideo(activity, "clip.mp4");
        Engine.clear();
    }

    @After
    public void stop() {
        Device.stop(controller);
    }

    /**
     * Polls up to 100 times with 50 ms of idling and fails, listing every recorded call, if the
     * text never shows up.
     */
    private void waitFor(String call) {
        for (int i = 0; i < 100 && !Engine.calls().toString().contains(call); i++) {
            Device.idle(50);
        }
        assertTrue(Engine.calls().toString(), Engine.calls().toString().contains(call));
    }

    @Test
    public void retrievesTheVideoInfo() {
        Bundle info = media.retrieveVideoInfo(video.getPath());
        assertEquals(3000L, info.getLong("Duration"));
        assertEquals(320, info.getInt("Width"));
        assertEquals(240, info.getInt("Height"));
        // BitRate is in kbit/s, the file's bits spread over its 3 s: a 30000-byte clip gives 30000
        // × 8 / 3 / 1000 = 80.
        assertEquals(video.length() * 8 / 3 / 1000, info.getInt("BitRate"));
        // A path with no file behind it gives null, not an empty bundle.
        assertNull(media.retrieveVideoInfo(new File(activity.getFilesDir(), "none.mp4").getPath()));
    }

    @Test
    public void savesToTheAlbum() throws Exception {
        media.saveAlbum(video.getPath());
        waitFor("nativeOnSaveAlbum[" + video.getPath() + ", true]");
        // The first insert the content resolver saw targets the external video content URI.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        media.saveAlbum(video.getPath() + ".gone");
        // A missing file is answered false at once, with no idling, unlike the saves that succeed.
        assertTrue(Engine.calls().contains("nativeOnSaveAlbum[" + video.getPath() + ".gone, false]"));
        File shot = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A 64×48 PNG is written so that saveAlbum is checked with an image as well as a
            // video.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        media.saveAlbum(shot.getPath());
        waitFor("nativeOnSaveAlbum[" + shot.getPath() + ", true]");
    }

    @Test
    public void picksAndCapturesThroughTheActivityResult() {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(media.pickVideo());
        // Idling gives any posted work a chance to run before the shadow is asked for the next
        // started intent.
        Device.idle(0);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertTrue(media.captureVideo(1, 15000, 0));
        Device.idle(0);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        // The 15000 ms limit reaches the capture intent as 15 seconds.
        assertEquals(15, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        shadow.receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // The whole list is compared in order: the pick succeeds with the path from the result
        // URI, then the capture is cancelled with no arguments.
        assertEquals("[nativeOnPickVideoSucceeded[" + video.getPath() + "], nativeOnCaptureVideoCancelled[]]", Engine.calls().toString());
    }

    @Test
    public void playersOpenPlaySeekPauseAndStop() {
        // Both player kinds must pass the same open, prepare, seek, pause, resume and completion
        // sequence under handle 7.
        for (IVideoPlayer player : new IVideoPlayer[] {media.createVideoPlayerTextured(), media.createVideoPlayerWindowed()}) {
            Engine.clear();
            player.setHandle(7);
            assertTrue(player.open(Uri.fromFile(video).toString()));
            player.prepareAndStart();
            waitFor("nativeOnPrepared[7]");
            waitFor("nativeOnVideoSizeChanged[7, 320, 240]");
            assertTrue(player.isPlaying());
            assertEquals(3000, player.getDuration());
            player.seekTo(2000);
            waitFor("nativeOnSeekComplete[7]");
            player.pause();
            Device.idle(0);
            assertFalse(player.isPlaying());
            player.start();
            Device.idle(0);
            // Advances the main looper's clock by 2 s; after the seek to 2000 ms of the 3000 ms
            // clip, that is enough for playback to finish.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            waitFor("nativeOnCompletion[7]");
            player.stop();
            media.destroyVideoPlayer(player);
            Device.idle(0);
        }
    }

    @Test
    public void aMissingFileFailsToOpenAndThePlayerStaysIdle() {
        IVideoPlayer player = media.createVideoPlayerTextured();
        player.setHandle(8);
        assertFalse(player.open(Uri.fromFile(new File(activity.getFilesDir(), "none.mp4")).toString()));
        player.prepareAndStart();
        Device.idle(0);
        // A failed open leaves nothing to prepare: the duration stays 0 and no callback is
        // recorded, even after idling.
        assertEquals(0, player.getDuration());
        assertFalse(player.isPlaying());
        assertEquals("[]", Engine.calls().toString());
        media.destroyVideoPlayer(player);
        // The memory player takes a plain path rather than a file URI, and a missing file also
        // fails without any callback.
        assertFalse(media.createVideoPlayerMemory().open(new File(activity.getFilesDir(), "none.mp4").getPath()));
        Device.idle(0);
        assertEquals("[]", Engine.calls().toString());
    }

    @Test
    public void memoryPlayerPlaysTheFramesToTheEnd() throws Exception {
        VideoPlayerMemory player = media.createVideoPlayerMemory();
        player.setHandle(5);
        assertTrue(player.open(TestMedia.framesVideo(activity, "frames.mp4").getPath()));
        player.prepareAndStart();
        waitFor("nativeOnCompletion[5]");
        assertEquals(300, player.getDuration()); // ms, like the other players
        assertEquals(200, player.getCurrentPosition()); // the last frame's
        // The whole list is compared, so an extra or reordered callback fails the test.
        assertEquals("[nativeOnPrepared[5], nativeOnVideoSizeChanged[5, 32, 24], nativeOnCompletion[5]]", Engine.calls().toString());
        player.reset();
    }

    @Test
    public void opensTheHostCameraOnceCameraUseIsGranted() throws Exception {
        // The shadow CameraManager has no camera until one is added.
        assertEquals(0, media.getCameraCount());
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) activity.getSystemService(Activity.CAMERA_SERVICE)).addCamera("0", back);
        assertEquals(1, media.getCameraCount());
        // Without the CAMERA permission openCamera answers null even though a camera exists.
        assertNull(media.openCamera(0, 1));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IHWCamera camera = media.openCamera(0, 1);
        Device.idle(0);
        assertEquals(1, camera.getRotation()); // quarter turns: sensor at 90, display at 0
        media.destroyCamera(camera);
    }

    @Test
    public void transcodesAndAnswersTheEngine() {
        Bundle job = media.newBundle();
        job.putString("InputPath", video.getPath());
        job.putString("OutputPath", new File(activity.getFilesDir(), "out.mp4").getPath());
        int id = media.transcodeVideo(job);
        // The done callback carries the job's results as text, including the id that
        // transcodeVideo returned and a DurationLimit equal to the clip's 3000 ms.
        waitFor("nativeOnTranscodeVideoDone");
        String done = Engine.calls().get(0);
        assertTrue(done, done.contains("IsSuccessful=true") && done.contains("OutputHeight=240") && done.contains("TaskID=" + id)
                && done.contains("DurationLimit=3000"));
        // The output file must be exactly as long as the input.
        assertEquals(video.length(), new File(activity.getFilesDir(), "out.mp4").length());
    }
}
