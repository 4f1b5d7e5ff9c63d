/*
 * Runs one real-time translation session at a time over a WebSocket. start() opens or reuses the
 * connection, makes fresh per-session ids and a signed token, writes a placeholder WAV header and
 * starts a 16 kHz mono recorder; each chunk it delivers is both appended to the file and sent as a
 * "pcm" message. stop() patches the header with the true data size, sends an "end" message and
 * reports the file. Replies arrive on the socket's own thread in Client.onMessage and become
 * onTranslateText calls. A closed socket is only noticed by isOpen() on the next start, which then
 * reconnects.
 */
package com.netease.unisdk.ngvoice2;

import android.media.AudioFormat;
import android.util.Base64;

import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.recorder.PcmRecordThread;
import com.netease.unisdk.ngvoice2.utils.SocialMeshUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Real-time translation: records PCM, saves it to a WAV file and streams it in chunks over the social
 * mesh WebSocket; the translated text comes back on the same socket.
 */
public class AudioSendToSocialMesh {
    private static final String TAG = "NGV#SocialMesh";
    private static final int SAMPLE_RATE = 16000;
    private static final int CMD_TRANSLATE = 1;

    public interface AudioSendCallback {
        void onTranslateText(String text, boolean isEnd, boolean isDone);

        void onVoiceFinish(String path, boolean isFinish, int errorCode, String errorMsg);

        void onDisConnect();
    }

    private WebSocketClient mClient;
    private PcmRecordThread mRecorder;
    private FileOutputStream mFileStream;
    private AudioSendCallback mCallback;
    private String mPath;
    private String mAid;
    private String mJwt;
    private String mRpcid;
    private String mSessionId;
    /**
     * Numbered from 0 each session and incremented per message, so the end message takes the
     * number after the last chunk; e.g. 3 chunks use 0 to 2 and end uses 3.
     */
    private int mSequenceId;

    /** Connects if needed, then records and streams until stop() or maxDuration seconds pass. */
    public boolean start(AudioSendCallback callback, String token, String gameId, String appId, File file, int maxDuration) {
        mCallback = callback;
        try {
            // A connection left open by an earlier session is reused; one that was never made or
            // has since closed is replaced by a new client.
            if (mClient == null || !mClient.isOpen()) {
                mClient = new Client(new URI(SocialMeshUtil.socialMeshQueryPath(NgVoiceSettings.social_mesh_url)));
                // connectBlocking blocks the calling thread for up to 10 seconds; NgVoiceManager
                // calls start from a background task for that reason.
                if (!mClient.connectBlocking(10, TimeUnit.SECONDS)) {
                    callback.onVoiceFinish(file.getAbsolutePath(), false, 12, "connect fail");
                    return false;
                }
            }
            mAid = appId;
            // A new rpc id, JWT (issued at the current time in seconds) and session id are made on
            // every start, even when the connection is reused.
            mRpcid = UUID.randomUUID().toString();
            mJwt = SocialMeshUtil.generateJWT(appId, token, mRpcid, gameId, System.currentTimeMillis() / 1000);
            mSessionId = UUID.randomUUID().toString();
            mSequenceId = 0;
            mPath = file.getAbsolutePath();
            mFileStream = new FileOutputStream(file);
            // The header is written with data size 0 to reserve its 44 bytes; stop() rewrites it
            // once the size is known.
            mFileStream.write(NgVoiceManager.wavHeader(SAMPLE_RATE, 0));
        } catch (Exception e) {
            L.e(TAG, "start failed", e);
            callback.onVoiceFinish(file.getAbsolutePath(), false, 12, String.valueOf(e.getMessage()));
            return false;
        }
        mRecorder = new PcmRecordThread(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        boolean recording = mRecorder.startRecord(new PcmRecordThread.RecordCallback() {
            @Override
            public void onReceivePcmData(byte[] pcmData, int length) {
                // Only the first length bytes are valid, so they are copied out before being
                // written to the file and Base64-encoded.
                byte[] chunk = Arrays.copyOf(pcmData, length);
                try {
                    mFileStream.write(chunk);
                } catch (IOException e) {
                    L.e(TAG, "write failed", e);
                }
                // A failed file write still sends the chunk, so translation goes on even if the
                // saved WAV falls short.
                send("pcm", chunk);
            }

            @Override
            public void onRecordFinish() {
            }
        });
        if (!recording) {
            callback.onVoiceFinish(mPath, false, 12, "record fail");
            return false;
        }
        if (maxDuration > 0) {
            // Captured so the timer stops only the recording it was armed for: if stop() and a new
            // start() happen before it fires, mRecorder differs and the timer does nothing. E.g.
            // maxDuration 30 posts stop() 30000 ms later on the main thread.
            final PcmRecordThread recorder = mRecorder;
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recorder == mRecorder) {
                        stop();
                    }
                }
            }, maxDuration * 1000L);
        }
        return true;
    }

    /** Stops recording and tells the server the stream has ended. */
    public void stop() {
        // Returns early when nothing is recording, so the timer, an explicit stop() and
        // disconnect() can all call it without double-closing.
        if (mRecorder == null) {
            return;
        }
        mRecorder.stopRecord();
        mRecorder = null;
        try {
            // The data size is the file length minus the 44-byte header, e.g. a 32044-byte file
            // gives 32000 bytes, one second at 16 kHz 16-bit mono; the header goes to position 0
            // through the channel without moving the stream.
            mFileStream.getChannel().write(ByteBuffer.wrap(NgVoiceManager.wavHeader(SAMPLE_RATE, mFileStream.getChannel().size() - 44)), 0);
            mFileStream.close();
        } catch (IOException e) {
            L.e(TAG, "close failed", e);
        }
        // The empty "end" message marks the end of the stream; send() skips it silently if the
        // socket has closed.
        send("end", new byte[0]);
        if (mCallback != null) {
            // Success is reported as soon as the local file is closed; translated text may still
            // arrive afterwards through onTranslateText.
            mCallback.onVoiceFinish(mPath, true, 0, "");
        }
    }

    public void disconnect() {
        stop();
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }

    /**
     * Wraps one chunk, Base64 without line breaks, in a voice model with the session id and next
     * sequence number, then in a request signed with this session's JWT; the sequence number is
     * consumed even when the socket is closed and nothing goes out.
     */
    private void send(String type, byte[] pcm) {
        SocialMeshUtil.VoiceModel model = new SocialMeshUtil.VoiceModel();
        model.sequenceId = mSequenceId++;
        model.sessionId = mSessionId;
        model.type = type;
        model.voice = Base64.encodeToString(pcm, Base64.NO_WRAP);
        model.uid = NgVoiceSettings.uid;
        SocialMeshUtil.SocialMeshRequest request = SocialMeshUtil.buildRequest(mAid, mJwt, mRpcid, CMD_TRANSLATE, model.sendVoiceToJson());
        // Read once into a local so a disconnect() that nulls mClient between the check and the
        // send cannot lead to a null dereference.
        WebSocketClient client = mClient;
        if (client != null && client.isOpen()) {
            client.send(SocialMeshUtil.buildMessage(SocialMeshUtil.encodeRequestBody(request, SocialMeshUtil.maincmd, SocialMeshUtil.subcmd)));
        }
    }

    private class Client extends WebSocketClient {
        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            L.d(TAG, "onOpen");
        }

        @Override
        public void onMessage(String message) {
            SocialMeshUtil.DecodedMessage cmd = SocialMeshUtil.decodeResponseCMD(message);
            // Messages for other sub-commands are ignored, as is everything while no callback is
            // set.
            if (cmd == null || cmd.subcmd != SocialMeshUtil.subcmd || mCallback == null) {
                return;
            }
            String body = SocialMeshUtil.getResponseBody(message);
            // A reply whose header fails the check is reported through onVoiceFinish with the
            // server's error code and message; recording itself is not stopped here.
            if (!SocialMeshUtil.checkResponseHeader(body)) {
                SocialMeshUtil.ErrorModel error = SocialMeshUtil.getResponseError(body);
                mCallback.onVoiceFinish(mPath, false, error.code, error.message);
                return;
            }
            SocialMeshUtil.VoiceModel model = SocialMeshUtil.VoiceModel.ResponseFromJson(SocialMeshUtil.decodeBodyResponse(body));
            if (model != null) {
                // isEnd and isDone come straight from the reply's isFinish and isDone flags.
                mCallback.onTranslateText(model.speech, model.isFinish, model.isDone);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            L.d(TAG, "onClose " + code + " " + reason);
            // Fires for both local and remote closes, including the close made by disconnect().
            if (mCallback != null) {
                mCallback.onDisConnect();
            }
        }

        @Override
        public void onError(Exception ex) {
            L.e(TAG, "onError", ex);
        }
    }
}
