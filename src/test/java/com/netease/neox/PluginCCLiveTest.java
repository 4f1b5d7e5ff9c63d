/*
 * Exercises the live-streaming plugins under Robolectric, checking the native callbacks the
 * players record under their handles. A fake hardware H.264 decoder is registered, and a local
 * server answers the stream query with JSON and the clip bytes. The live player needs a login
 * before it can query, and its VOD path plays a local file. Other tests feed chat and live data
 * through the host feed, and show the mini device refusing to start until Bluetooth permissions
 * are granted.
 */
package com.netease.neox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import host.CCLiveFeed;
import host.Device;
import host.Engine;
import host.LoopbackServer;
import host.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PluginCCLiveTest {
    /**
     * Polls up to 100 times with 50 ms of idling between checks, about 5 s, and fails with the
     * whole call list if the text never appears.
     */
    private static void waitFor(String call) {
        for (int i = 0; i < 100 && !Engine.calls().toString().contains(call); i++) {
            Device.idle(50);
        }
        assertTrue(Engine.calls().toString(), Engine.calls().toString().contains(call));
    }

    @Test
    public void playsLiveAndRecordedStreams() throws Exception {
        // the device's hardware H.264 decoder, which the player's codec selector ranks and takes
        CodecProfileLevel high = new CodecProfileLevel();
        high.profile = CodecProfileLevel.AVCProfileHigh;
        high.level = CodecProfileLevel.AVCLevel51;
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // The decoder is registered before Device.start, so it is already in the codec list when
        // the client comes up.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.qcom.video.decoder.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new CodecProfileLevel[] {high}).setColorFormats(new int[0]).build()).build());
        ActivityController<? extends Activity> controller = Device.start();
        NeoXClient client = (NeoXClient) controller.get();
        byte[] video = Files.readAllBytes(TestMedia.sampleVideo(client, "live.mp4").toPath());
        // One-element arrays let the handler lambda, which may capture only effectively final
        // variables, read a base URL that exists only once the server is built and a query the
        // test changes later.
        String[] base = new String[1];
        String[] query = {"?sid=1"};
        // A query request gets JSON naming base plus /stream.mp4 plus the current query as the
        // stream URL, and a request for exactly that stream path gets the clip bytes.
        try (LoopbackServer server = new LoopbackServer(0, request -> request.startsWith("GET /query?")
                ? ("{\"vbrname_list\":[\"high\",\"low\"],\"videourl\":\"" + base[0] + "/stream.mp4" + query[0] + "\",\"cdn_sel\":\"ws\","
                + "\"anchorccid\":5,\"transformer_id\":0,\"gametype\":1,\"vbrname_sel\":\"high\",\"roomId\":8,\"subId\":9}")
                .getBytes(StandardCharsets.UTF_8)
                : request.startsWith("GET /stream.mp4" + query[0]) ? video : null)) {
            base[0] = server.url();
            PluginCCLive live = (PluginCCLive) client.getPlugin("cclive");
            CCPlayer player = live.createCCPlayer();
            player.setHandle(3);
            // Clearing the call record lets the next assertion compare the whole list.
            Engine.clear();
            player.playLive(server.url() + "/query");
            assertEquals("[CCPlayer.nativeOnError[3]]", Engine.calls().toString()); // no login yet
            player.login("appkey", "player@mail.example", "");
            player.playLive(server.url() + "/query");
            waitFor("nativeOnVideoReady[3, 320, 240]");
            // The first request the server saw is the stream query, and it carries the app key
            // given to login as src.
            assertTrue(server.requests().get(0).contains("src=appkey&sid="));
            assertTrue(Engine.calls().toString().contains("nativeOnGetVbrList[3, high, [high, low]]"));
            player.pause();
            player.resume();
            // Advances the main looper's clock by 3 s, the clip's length as the VOD duration check
            // shows, so playback can run to its end.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitFor("nativeOnVideoComplete[3]");
            player.stop();
            Engine.clear();
            query[0] = ""; // a stream URL with no query string plays as well
            player.playLive(server.url() + "/query");
            waitFor("nativeOnVideoReady[3, 320, 240]");
            player.stop();
            live.destroyCCPlayer(player);

            CCPlayer vod = live.createCCPlayer();
            vod.setHandle(4);
            // Plays the clip by its path in the files directory, so the test relies on sampleVideo
            // having written it there under that name.
            vod.playVOD(new File(client.getFilesDir(), "live.mp4").getPath());
            waitFor("nativeOnVideoReady[4, 320, 240]");
            vod.seekTo(1000);
            waitFor("CCPlayer.nativeOnSeekComplete[4]");
            assertEquals(3000, vod.getDuration());
            live.destroyCCPlayer(vod);
        }
        Device.stop(controller);
    }

    @Test
    public void chatMessagesAndLiveDataComeFromTheFeed() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        PluginCCLive live = (PluginCCLive) ((NeoXClient) controller.get()).getPlugin("cclive");
        CCLiveFeed feed = Device.ccLive;
        // Both controls answer 0, and the feed then sends two chat messages and publishes one
        // live-data item.
        assertEquals(0, live.controlMsg("subscribe", 1));
        assertEquals(0, live.controlLiveData("{\"room\":8}"));
        feed.send("hello");
        feed.send("{\"gift\":2}");
        feed.publish("{\"viewers\":3}");
        // fetchMsg returns every queued chat message at once, in send order, and null once the
        // queue is drained; the published item comes back only through fetchLiveData.
        assertArrayEquals(new String[] {"hello", "{\"gift\":2}"}, live.fetchMsg());
        assertNull(live.fetchMsg());
        assertEquals("{\"viewers\":3}", live.fetchLiveData());
        Device.stop(controller);
    }

    @Test
    public void ccMiniNeedsBluetoothThenTakesControls() throws Exception {
        ActivityController<? extends Activity> controller = Device.start();
        PluginCCMini mini = (PluginCCMini) ((NeoXClient) controller.get()).getPlugin("ccmini");
        // Without the Bluetooth and Bluetooth admin permissions start answers -2, and once both
        // are granted it answers 0.
        assertEquals(-2, mini.start());
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        assertEquals(0, mini.start());
        assertEquals("{\"result\":0}", mini.control("{\"mic\":1}", 9));
        assertEquals("{\"running\":true,\"settings\":{\"mic\":1}}", mini.getJsonData());
        mini.close();
        // close clears the running flag but keeps the settings applied through control.
        assertEquals("{\"running\":false,\"settings\":{\"mic\":1}}", mini.getJsonData());
        Device.stop(controller);
    }
}
