/*
 * Tests the voice module through SdkMgr.ntExtendFunc: commands go in as JSON, and each answer is
 * awaited in the Engine log by its methodId. A local voice server handles upload, download,
 * translation, speech synthesis and the WebSocket endpoint. Before each test, setup grants the
 * microphone permission, feeds Robolectric's AudioRecord a square wave whose amplitude is the
 * shared level field, aligns SystemClock with wall time, and configures the module with the server
 * URLs and duration limits. The tests cover recording and its limits, playback, upload and
 * download, translation, cache clearing, text to speech, speech recognition, voice commands,
 * real-time translation, and the errors for bad input and a missing permission.
 */
package com.netease.unisdk.ngvoice2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;

import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Engine;
import host.VoiceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NgVoiceTest {
    private ActivityController<? extends Activity> controller;
    private VoiceServer server;
    /**
     * The amplitude of the fake microphone's samples; the audio source reads it on the recording
     * side, hence volatile.
     */
    private static volatile short level;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the host's microphone: a square wave at the test's level
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Writes 16-bit little-endian samples, low byte first, and flips the sign every 64
                // bytes (32 samples), so every sample has magnitude level. With level 1000
                // (0x03E8) the bytes are 0xE8 0x03, and for -1000 (0xFC18) they are 0x18 0xFC. An
                // odd trailing byte is left unwritten, yet the full size is reported as read.
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    short s = (short) ((i / 64) % 2 == 0 ? level : -level);
                    audioData[offsetInBytes + i] = (byte) s;
                    audioData[offsetInBytes + i + 1] = (byte) (s >> 8);
                }
                return sizeInBytes;
            }
        });
        level = 1000;
        // file ages are measured on the Android clock: start it at the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Engine.clear();
        controller = Device.start();
        server = Device.voice;
        // the game's voice settings name its voice servers
        call("{\"methodId\":\"ngVoiceSetProp\",\"channel\":\"ngvoice_extend\",\"SERVER_PATH\":\"" + server.url()
                + "\",\"WS_ADDRESS_URL\":\"" + server.wsUrl() + "\",\"GAME_ID\":\"g1\",\"APP_ID\":\"a1\",\"MIN_DURATION\":0.1,\"MAX_DURATION\":60,\"USERINFO_UID\":\"u1\"}");
    }

    @After
    public void stop() throws Exception {
        NgVoiceManager.clear();
        Device.stop(controller);
    }

    /**
     * No idling happens here; reply() idles while it waits.
     */
    private static void call(String json) {
        SdkMgr.getInst().ntExtendFunc(json);
    }

    /** Waits for the module's next answer of that methodId. */
    private static JSONObject reply(String methodId) throws Exception {
        // Polls up to 750 times at 20 ms, about 15 s. After a hit, Engine.clear drops every logged
        // reply, so the next wait only sees newer answers; a timeout fails with the whole call
        // log.
        for (int i = 0; i < 750; i++) {
            List<JSONObject> found = Engine.replies(methodId);
            if (!found.isEmpty()) {
                Engine.clear();
                return found.get(0);
            }
            Device.idle(20);
        }
        throw new AssertionError("no " + methodId + " in " + Engine.calls());
    }

    private static JSONObject record(String name, long ms) throws Exception {
        // With decibel callbacks on, waiting for the first one makes sure recording has begun
        // before the timed idle.
        call("{\"methodId\":\"ntStartRecord\",\"voiceFileName\":\"" + name + "\",\"enableDecibelCallback\":\"1\"}");
        reply("decibelCallback");
        Device.idle(ms);
        call("{\"methodId\":\"ntStopRecord\"}");
        return reply("onRecordFinish").getJSONObject("result");
    }

    @Test
    public void recordsUploadsDownloadsTranslatesAndClearsTheCache() throws Exception {
        JSONObject recorded = record("a.pcm", 300);
        assertTrue(recorded.getBoolean("success"));
        File file = new File(recorded.getString("voiceFilePath"));
        assertTrue(file.length() > 0);
        // The duration must equal the PCM bytes after the 44-byte header divided by 32000 per
        // second, so a 9644-byte file gives 9600 / 32000 = 0.3 s.
        assertEquals((file.length() - 44) / 32000f, (float) recorded.getDouble("duration"), 0.001f); // PCM after the WAV header
        call("{\"methodId\":\"ntStartPlayback\",\"voiceFilePath\":\"" + file + "\"}");
        assertTrue(reply("onPlaybackFinish").getJSONObject("result").getBoolean("success"));

        call("{\"methodId\":\"ntUploadVoiceFile\",\"filePath\":\"" + file + "\"}");
        JSONObject uploaded = reply("onUploadFinish");
        assertEquals(0, uploaded.getInt("errorCode"));
        String key = uploaded.getJSONObject("result").getString("key");

        call("{\"methodId\":\"ntDownloadVoiceFile\",\"key\":\"" + key + "\",\"voiceFileName\":\"b.pcm\"}");
        JSONObject downloaded = reply("onDownloadFinish").getJSONObject("result");
        // The downloaded copy must match the recording byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(downloaded.getString("filePath")).toPath()));

        call("{\"methodId\":\"ntGetTranslation\",\"key\":\"" + key + "\"}");
        // The server sums up the upload as its PCM length and peak sample, and that peak is the
        // microphone level of 1000.
        assertEquals("voice of " + (file.length() - 44) + " bytes, peak 1000", reply("onTranslateFinish").getJSONObject("result").getString("translatedText"));

        call("{\"methodId\":\"ntDownloadVoiceFile\",\"key\":\"nope\",\"voiceFileName\":\"c.pcm\"}");
        JSONObject missing = reply("onDownloadFinish");
        // An unknown key is answered with errorCode 2.
        assertEquals(2, missing.getInt("errorCode"));

        // Moving the Android clock 2 s ahead makes the recording older than the 1 s given as time,
        // so clearing deletes it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 2000);
        call("{\"methodId\":\"ntClearVoiceCache\",\"time\":1}");
        Device.idle(50);
        assertFalse(file.exists());
    }

    @Test
    public void aRecordingStoppedByItsMaximumDurationPlaysForThatLong() throws Exception {
        // With MAX_DURATION 1 and no stop command, the module ends the recording itself and
        // reports onRecordFinish unprompted.
        call("{\"methodId\":\"ngVoiceSetProp\",\"MAX_DURATION\":1}");
        call("{\"methodId\":\"ntStartRecord\",\"voiceFileName\":\"m.pcm\"}");
        JSONObject recorded = reply("onRecordFinish").getJSONObject("result");
        assertTrue(recorded.getBoolean("success"));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(recorded.getString("voiceFilePath"));
        player.prepare();
        // MediaPlayer's duration must match the reported one within 1 ms and lie between 1 and 1.5
        // seconds.
        assertEquals(recorded.getDouble("duration") * 1000, player.getDuration(), 1);
        assertTrue(player.getDuration() >= 1000 && player.getDuration() < 1500);
        player.release();
    }

    @Test
    public void tooShortOrCancelledRecordingsAreDropped() throws Exception {
        // MIN_DURATION 5 makes a 200 ms recording too short, so it fails with errorCode 2 and its
        // file is deleted.
        call("{\"methodId\":\"ngVoiceSetProp\",\"MIN_DURATION\":5}");
        JSONObject shortOne = record("s.pcm", 200);
        assertFalse(shortOne.getBoolean("success"));
        assertEquals(2, shortOne.getInt("errorCode"));
        assertFalse(new File(shortOne.getString("voiceFilePath")).exists());

        call("{\"methodId\":\"ntStartRecord\",\"voiceFileName\":\"c.pcm\"}");
        Device.idle(300);
        call("{\"methodId\":\"ntGetVoiceAmplitude\"}");
        // The amplitude is the peak divided by 32768, so for this wave it is 1000 / 32768 ≈
        // 0.0305.
        assertEquals(1000 / 32768.0, reply("ntGetVoiceAmplitude").getDouble("result"), 0.0001);
        call("{\"methodId\":\"ntCancelRecord\"}");
        // Cancelling an ongoing recording reports errorCode 3.
        assertEquals(3, reply("onRecordFinish").getJSONObject("result").getInt("errorCode"));
    }

    @Test
    public void badParametersAreAnsweredWithTheErrorEnvelope() throws Exception {
        // An unsupported recordFormat is answered under ntStartRecord with respCode 10000 and
        // success false; input that is not JSON gets the same respCode under an empty methodId.
        call("{\"methodId\":\"ntStartRecord\",\"recordFormat\":\"aac\"}");
        JSONObject error = reply("ntStartRecord");
        assertEquals(10000, error.getInt("respCode"));
        assertFalse(error.getJSONObject("result").getBoolean("success"));
        call("not json");
        assertEquals(10000, reply("").getInt("respCode"));
    }

    @Test
    public void textToVoiceFetchesTheServersSpeech() throws Exception {
        call("{\"methodId\":\"ntTextToVoice\",\"text\":\"hello\",\"voiceFileName\":\"t.mp3\"}");
        JSONObject result = reply("onTextToVoiceFinish").getJSONObject("result");
        assertTrue(result.getBoolean("success"));
        // The expected length is the 44-byte header plus 3200 bytes per character of text: 44 + 5
        // × 3200 = 16044 for "hello".
        assertEquals(44 + 5 * 3200, new File(result.getString("voiceFilePath")).length());
        call("{\"methodId\":\"ntStartPlayback\",\"voiceFilePath\":\"" + result.getString("voiceFilePath") + "\"}");
        assertTrue(reply("onPlaybackFinish").getJSONObject("result").getBoolean("success"));
        // Empty text is answered with errorCode 12.
        call("{\"methodId\":\"ntTextToVoice\",\"text\":\"\"}");
        assertEquals(12, reply("onTextToVoiceFinish").getInt("errorCode"));
    }

    @Test
    public void speechToTextAnswersTheRecognizedTextsOrNoneWhenRecognitionFails() throws Exception {
        call("{\"methodId\":\"speechToText\"}");
        // Idling lets the module create its recognizer, which the shadow's latest-recognizer
        // lookup then reaches. Results come back as a JSON array of strings, and a recognition
        // error gives an empty array.
        Device.idle(0);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("hello")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals("[\"hello\"]", reply("speechToText").getJSONObject("result").getString("texts"));
        call("{\"methodId\":\"speechToText\"}");
        Device.idle(0);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("[]", reply("speechToText").getJSONObject("result").getString("texts"));
    }

    @Test
    public void voiceCommandsAreRegisteredAndRecognized() throws Exception {
        // Command 7 is registered from 300 ms of audio, listed in the cache and recognized from
        // the same audio; once it is deleted, recognition answers code -1.
        call("{\"methodId\":\"initVM\",\"token\":\"sentence\"}");
        assertEquals(0, reply("onVMInitFinish").getInt("errorCode"));
        call("{\"methodId\":\"startRegister\",\"id\":7}");
        Device.idle(300);
        call("{\"methodId\":\"stopRegister\"}");
        assertEquals(0, reply("onVMRegisterFinish").getInt("errorCode"));
        call("{\"methodId\":\"getCacheCmd\"}");
        assertEquals(7, reply("onGetCacheCmdFinish").getJSONArray("result").getJSONObject(0).getInt("id"));

        call("{\"methodId\":\"startRecognize\"}");
        Device.idle(300);
        call("{\"methodId\":\"stopRecognize\"}");
        assertEquals(7, reply("onVMRecognizeFinish").getJSONObject("result").getInt("id"));

        call("{\"methodId\":\"deleteVoiceCmd\",\"id\":7}");
        call("{\"methodId\":\"startRecognize\"}");
        Device.idle(200);
        call("{\"methodId\":\"stopRecognize\"}");
        assertEquals(-1, reply("onVMRecognizeFinish").getJSONObject("result").getInt("code"));
    }

    @Test
    public void realTimeTranslationStreamsOverTheSocialMesh() throws Exception {
        call("{\"methodId\":\"ntRealTimeTranslate\",\"voiceFileName\":\"rt.pcm\",\"token\":\"tk\"}");
        // The first partial translation from the server starts with "heard ", and stopping yields
        // a final file with content.
        assertTrue(reply("onRealTimeTranslate").getJSONObject("result").getString("translatedText").startsWith("heard "));
        call("{\"methodId\":\"ntStopRealTimeTranslate\"}");
        JSONObject finished = reply("onRealTimeTranslateFinish").getJSONObject("result");
        assertTrue(new File(finished.getString("voiceFilePath")).length() > 0);
        call("{\"methodId\":\"ntDisconnectWebSocket\"}");
        reply("onDisconnectWebSocket");
    }

    @Test
    public void withoutTheMicrophoneNothingIsRecordedAndAMissingFileDoesNotPlay() throws Exception {
        // With the permission denied, hasPermissions reports false and recording fails at once
        // with errorCode 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        call("{\"methodId\":\"hasPermissions\"}");
        assertFalse(reply("hasPermissions").getJSONObject("result").getBoolean("success"));
        call("{\"methodId\":\"ntStartRecord\",\"voiceFileName\":\"n.pcm\"}");
        assertEquals(1, reply("onRecordFinish").getJSONObject("result").getInt("errorCode"));

        // Playing a path that does not exist fails with errorCode 12.
        call("{\"methodId\":\"ntStartPlayback\",\"voiceFilePath\":\"/no/such.pcm\"}");
        JSONObject played = reply("onPlaybackFinish");
        assertFalse(played.getJSONObject("result").getBoolean("success"));
        assertEquals(12, played.getInt("errorCode"));
    }
}
