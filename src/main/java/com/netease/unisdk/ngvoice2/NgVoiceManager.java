/*
 * Single process-wide entry point that owns the voice features' state: a WAV recorder guarded by
 * this object's lock, a map of players keyed by file path, a command decoder with its own 16 kHz
 * recorder, and one AudioSendToSocialMesh. Network work runs on TaskExecutor background threads,
 * and its results, like recording results, go back through post() on the UI thread, which drops
 * them while no callback is set. Recording writes a placeholder header, appends chunks under the
 * lock, and closeRecord() patches the header before the file is reported. clear() tears all of it
 * down and drops the singleton.
 */
package com.netease.unisdk.ngvoice2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.commandmatcher.model.CMDInterface;
import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.player.VoicePlayer;
import com.netease.unisdk.ngvoice2.recorder.PcmRecordThread;
import com.netease.unisdk.ngvoice2.speech.Speech2TextManager;
import com.netease.unisdk.ngvoice2.speech.Text2SpeechManager;
import com.netease.unisdk.ngvoice2.speech.Text2SpeechServerManager;
import com.netease.unisdk.ngvoice2.task.TaskExecutor;
import com.netease.unisdk.ngvoice2.utils.BluetoothUtil;
import com.netease.unisdk.ngvoice2.utils.FileUtil;
import com.netease.unisdk.ngvoice2.utils.StorageUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The voice module: PCM recording with volume callbacks, upload/download/translation against the
 * voice server (NgVoiceSettings.url), playback, text-to-speech and speech-to-text, the voice
 * command matcher and real-time translation. Results go to the NgVoiceCallback on the UI thread.
 */
public class NgVoiceManager {
    private static final String TAG = "NGV#NgVoiceManager";
    /**
     * Minimum free space of 5 MB, passed to StorageUtil when choosing the default voice directory.
     */
    private static final long MIN_FREE = 5 * 1024 * 1024;
    private static final int SEND_INTERVAL_MS = 100;
    private static NgVoiceManager sInstance;

    private final Context mContext;
    private final NgVoiceHttpHelper mHttpHelper = new NgVoiceHttpHelper();
    /**
     * Keyed by file path; an entry is added on first playback and removed by whenPlayStop, so each
     * path has at most one player.
     */
    private final Map<String, VoicePlayer> mPlayers = new HashMap<>();
    private final AudioSendToSocialMesh mSocialMesh = new AudioSendToSocialMesh();
    private NgVoiceCallback mCallback;
    private Text2SpeechManager mText2Speech;

    private PcmRecordThread mRecorder;
    private FileOutputStream mRecordStream;
    private File mRecordFile;
    private long mRecordBytes;
    private int mRecordRate;
    private boolean mRecordBluetooth;
    /**
     * Written by the recording thread and read by ntGetVoiceAmplitude from any thread, hence
     * volatile.
     */
    private volatile float mAmplitude;

    private CMDInterface mDecoder;
    private PcmRecordThread mVMRecorder;

    public static synchronized NgVoiceManager getInstance(Context context) {
        // The context from the first call is kept for the instance's whole life; later arguments
        // are ignored until clear().
        if (sInstance == null) {
            sInstance = new NgVoiceManager(context);
        }
        return sInstance;
    }

    /** Stops everything and drops the instance. */
    public static synchronized void clear() {
        if (sInstance != null) {
            sInstance.ntCancelRecord();
            // Iterates a copy so players may leave the map through whenPlayStop while being
            // stopped.
            for (VoicePlayer player : sInstance.mPlayers.values().toArray(new VoicePlayer[0])) {
                player.stop();
            }
            sInstance.mSocialMesh.disconnect();
            sInstance.stopDecoder();
            sInstance = null;
        }
    }

    private NgVoiceManager(Context context) {
        mContext = context;
    }

    public NgVoiceCallback getCallback() {
        return mCallback;
    }

    public void setCallback(NgVoiceCallback callback) {
        mCallback = callback;
    }

    private void post(final Runnable event) {
        // Events are dropped, not queued, when no callback is set at posting time.
        if (mCallback != null) {
            TaskExecutor.runTaskOnUiThread(event);
        }
    }

    private File voiceDir() {
        if (!TextUtils.isEmpty(NgVoiceSettings.local_path)) {
            // A configured local_path wins; otherwise StorageUtil picks a directory with at least
            // MIN_FREE bytes free.
            return FileUtil.createDir(new File(NgVoiceSettings.local_path));
        }
        return StorageUtil.getFileDir(mContext, MIN_FREE);
    }

    private File voiceFile(String name, String suffix) {
        File dir = voiceDir();
        // An empty name becomes the current time in milliseconds plus the suffix, e.g. 1234.wav; a
        // given name is used as is, with no suffix added.
        return new File(dir, TextUtils.isEmpty(name) ? System.currentTimeMillis() + suffix : name);
    }

    // ---- recording ----

    public void ntStartRecord(String voiceFileName, int needDecibel, int decibelInterval, boolean banBluetooth) {
        ntStartRecord(voiceFileName, needDecibel, decibelInterval, NgVoiceSettings.record_format, NgVoiceSettings.use_AMRWB,
                NgVoiceSettings.bit_rate, NgVoiceSettings.sampling_rate, banBluetooth);
    }

    /** Records 16-bit mono PCM at the given rate (the settings' when 0) into the voice file, a WAV file. */
    public synchronized void ntStartRecord(String voiceFileName, final int needDecibel, final int decibelInterval, int recordFormat,
                                           int amrwb, int bitRate, int samplingRate, boolean banBluetooth) {
        // Only one recording at a time; a second start is ignored without any callback.
        if (mRecorder != null) {
            L.w(TAG, "already recording");
            return;
        }
        if (!hasPermissions(Manifest.permission.RECORD_AUDIO)) {
            finishRecord(false, "", 0, 1, "no record permission");
            return;
        }
        // A rate of 0 or less falls back to the configured sampling_rate.
        mRecordRate = samplingRate > 0 ? samplingRate : NgVoiceSettings.sampling_rate;
        mRecordFile = voiceFile(voiceFileName, ".wav");
        mRecordBytes = 0;
        try {
            mRecordStream = new FileOutputStream(mRecordFile);
            // The header is written with data size 0 and patched in closeRecord once the byte
            // count is known.
            mRecordStream.write(wavHeader(mRecordRate, 0));
        } catch (IOException e) {
            finishRecord(false, "", 0, 1, "create file fail");
            return;
        }
        // Bluetooth SCO is switched on only for a connected headset when not banned, and the flag
        // makes closeRecord switch it off again.
        mRecordBluetooth = !banBluetooth && BluetoothUtil.getInstance().isBluetoothConnected();
        if (mRecordBluetooth) {
            BluetoothUtil.getInstance().SetBluetoothSCOEnable(true);
        }
        final PcmRecordThread recorder = new PcmRecordThread(mRecordRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // One-element array used as a mutable chunk counter that the anonymous callback can
        // update.
        final int[] chunks = {0};
        boolean started = recorder.startRecord(new PcmRecordThread.RecordCallback() {
            @Override
            public void onReceivePcmData(byte[] pcmData, int length) {
                // This is the lock ntStartRecord holds, so chunks that arrive before mRecorder is
                // assigned wait until it is; a chunk from a recorder that has since been stopped
                // or replaced is dropped.
                synchronized (NgVoiceManager.this) {
                    if (mRecorder != recorder) {
                        return;
                    }
                    try {
                        mRecordStream.write(pcmData, 0, length);
                        mRecordBytes += length;
                    } catch (IOException e) {
                        L.e(TAG, "write record failed", e);
                    }
                }
                mAmplitude = amplitude(pcmData, length);
                // With needDecibel 1 a level is posted on every decibelInterval-th chunk, e.g.
                // interval 5 posts on chunks 5, 10, 15.
                if (needDecibel == 1 && ++chunks[0] % decibelInterval == 0) {
                    // Converts the peak back to a 16-bit sample scale in decibels: amplitude 0.5
                    // gives 20·log10(16384) ≈ 84.3, rounded to 84; silence gives 0.
                    final int db = (int) Math.round(mAmplitude > 0 ? 20 * Math.log10(mAmplitude * 32768) : 0);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRecordVolumeData(String.valueOf(db), db);
                        }
                    });
                }
                // Elapsed milliseconds from the byte count at 2 bytes per sample, e.g. 320000
                // bytes at 16000 Hz is 10000 ms; reaching maxDuration stops the recording from
                // this recorder thread.
                if (mRecordBytes * 1000 / (2L * mRecordRate) >= NgVoiceSettings.maxDuration) {
                    ntStopRecord();
                }
            }

            @Override
            public void onRecordFinish() {
            }
        });
        // closeRecord runs while mRecorder is still null, so it only closes the file and turns SCO
        // off; the file is then deleted and code 1 reported.
        if (!started) {
            closeRecord();
            mRecordFile.delete();
            finishRecord(false, "", 0, 1, "record fail");
            return;
        }
        mRecorder = recorder;
    }

    public void ntStopRecord() {
        File file;
        float duration;
        synchronized (this) {
            // State is copied and the file closed under the lock; the callback is posted after the
            // lock is released.
            if (mRecorder == null) {
                return;
            }
            file = mRecordFile;
            // 2 bytes per sample, e.g. 48000 bytes at 16000 Hz is 1.5 seconds.
            duration = mRecordBytes / (2f * mRecordRate);
            closeRecord();
        }
        // minDuration is compared in milliseconds: with 1000, the 1.5 s above passes, while 0.75 s
        // is deleted and reported with code 2, still naming the deleted path.
        if (duration * 1000 < NgVoiceSettings.minDuration) {
            file.delete();
            finishRecord(false, file.getAbsolutePath(), duration, 2, "record too short");
        } else {
            finishRecord(true, file.getAbsolutePath(), duration, 0, "");
        }
    }

    public void ntCancelRecord() {
        File file;
        synchronized (this) {
            if (mRecorder == null) {
                return;
            }
            file = mRecordFile;
            closeRecord();
        }
        // Cancel always deletes the file and reports code 3 with an empty path and zero duration.
        file.delete();
        finishRecord(false, "", 0, 3, "record canceled");
    }

    /** The header is written first: stopping interrupts the recording thread, which may be this one (MAX_DURATION). */
    private void closeRecord() {
        try {
            mRecordStream.getChannel().write(ByteBuffer.wrap(wavHeader(mRecordRate, mRecordBytes)), 0);
            mRecordStream.close();
        } catch (IOException e) {
            L.e(TAG, "close record failed", e);
        }
        if (mRecorder != null) {
            mRecorder.stopRecord();
            mRecorder = null;
        }
        if (mRecordBluetooth) {
            BluetoothUtil.getInstance().SetBluetoothSCOEnable(false);
        }
        mAmplitude = 0;
    }

    private void finishRecord(final boolean success, final String path, final float duration, final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onRecordFinish(success, path, duration, code, msg);
            }
        });
    }

    /** The 44-byte header that makes 16-bit mono PCM at rate a WAV file, which MediaPlayer plays. */
    static byte[] wavHeader(int rate, long pcmBytes) {
        // Little-endian RIFF layout: chunk size 36 plus the data size, PCM format 1, one channel,
        // byte rate 2·rate and block align 2 for 16-bit mono; e.g. rate 16000 and 32000 data bytes
        // give a RIFF size of 32036 and a byte rate of 32000.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt((int) (36 + pcmBytes))
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) pcmBytes).array();
    }

    /** The peak of the last recorded chunk, from 0 to 1. */
    public float ntGetVoiceAmplitude() {
        return mAmplitude;
    }

    private static float amplitude(byte[] pcm, int length) {
        int peak = 0;
        // Samples are little-endian 16-bit; the loop stops before a trailing odd byte.
        for (int i = 0; i + 1 < length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i + 1] << 8) | (pcm[i] & 0xff))));
        }
        // Dividing by 32768 maps the largest magnitude, from sample -32768, to exactly 1.0.
        return peak / 32768f;
    }

    // ---- voice server ----

    public void ntUploadVoiceFile(final String filePath, final String filepickerUrl, final String filepickeToken,
                                  final String fpFileUrl, final String fpFileFormat) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                int code = 1;
                String key = "";
                if (FileUtil.exists(filePath)) {
                    // The filepicker URL is used only when use_filePack is set and a URL is given;
                    // the query parameters are the same for both targets.
                    boolean toFilepicker = NgVoiceSettings.use_filePack && !TextUtils.isEmpty(filepickerUrl);
                    String url = (toFilepicker ? filepickerUrl : NgVoiceSettings.url + "/upload")
                            + "?uid=" + Uri.encode(NgVoiceSettings.uid) + "&tousers=" + Uri.encode(NgVoiceSettings.tousers)
                            + "&keep_type=" + Uri.encode(NgVoiceSettings.keep_type) + "&md5=" + FileUtil.fileMD5(filePath)
                            + "&format=" + Uri.encode(fpFileFormat) + "&file_url=" + Uri.encode(fpFileUrl);
                    Map<String, String> headers = new HashMap<>();
                    if (!TextUtils.isEmpty(filepickeToken)) {
                        headers.put("Authorization", filepickeToken);
                    }
                    // The whole file is read into memory and sent as the body; a token, when
                    // given, goes in the Authorization header.
                    String response = mHttpHelper.request("POST", url, "application/octet-stream", readFile(filePath), headers);
                    JSONObject json = parse(response);
                    // Without parseable JSON the HTTP status becomes the error code, e.g. 500 (or
                    // 200 for an unparseable success body); a JSON reply without a code counts as
                    // 12.
                    code = json == null ? mHttpHelper.lastCode : json.optInt("code", 12);
                    key = json == null ? "" : json.optString("key");
                }
                final boolean success = code == 0 && !TextUtils.isEmpty(key);
                // Success needs code 0 and a non-empty key; a reply of code 0 without a key is
                // reported as 12, and a missing file keeps the initial code 1.
                final int errorCode = success ? 0 : (code == 0 ? 12 : code);
                final String fileKey = key;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onUploadFinish(success, errorCode, filePath, fileKey);
                    }
                });
            }
        });
    }

    public void ntDownloadVoiceFile(final String key, final String voiceFileName) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                int code = 12;
                String result = "download fail";
                InputStream stream = mHttpHelper.downloadSpeedFile(NgVoiceSettings.url + "/download?key=" + Uri.encode(key));
                if (stream != null) {
                    File file = voiceFile(voiceFileName, ".wav");
                    success = save(stream, file);
                    code = success ? 0 : 12;
                    result = success ? file.getAbsolutePath() : "save file fail";
                } else if (mHttpHelper.lastCode == 404 || mHttpHelper.lastCode == 400) {
                    code = mHttpHelper.lastCode;
                    result = String.valueOf(code);
                }
                final boolean ok = success;
                final int errorCode = code;
                final String path = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onDownloadFinish(ok, errorCode, key, path);
                    }
                });
            }
        });
    }

    public void ntGetTranslation(final String key) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                JSONObject json = parse(mHttpHelper.request("GET", NgVoiceSettings.url + "/translate?key=" + Uri.encode(key)
                        + "&lang=" + Uri.encode(NgVoiceSettings.lang), null, null, null));
                // Any failure, including a reply whose code is missing or non-zero, is reported as
                // a null text.
                final String text = json != null && json.optInt("code", 12) == 0 ? json.optString("text") : null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onTranslateFinish(key, text);
                    }
                });
            }
        });
    }

    public void textToSpeechServer(String content, String language, String voiceFileName, TextToSpeechServerCallback callback) {
        Text2SpeechServerManager.getInstance().sendTextToServer(mContext, content, language, voiceFileName, callback);
    }

    private static JSONObject parse(String response) {
        try {
            return response == null ? null : new JSONObject(response);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            // The buffer is sized from the file length up front; the loop stops early at end of
            // file, and any IOException gives an empty array.
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static boolean save(InputStream in, File file) {
        // The given input stream is closed here too, because it is declared as a resource.
        try (InputStream is = in; FileOutputStream out = new FileOutputStream(file)) {
            byte[] b = new byte[4096];
            int n;
            while ((n = is.read(b)) > 0) {
                out.write(b, 0, n);
            }
            return true;
        } catch (IOException e) {
            L.e(TAG, "save " + file + " failed", e);
            return false;
        }
    }

    // ---- playback ----

    public void ntStartPlayback(String voiceFilePath, int seekTo) {
        // Without multi-play every player is stopped, including one already made for this path,
        // before this one starts.
        if (!NgVoiceSettings.supportMultiPlay) {
            for (VoicePlayer other : mPlayers.values().toArray(new VoicePlayer[0])) {
                other.stop();
            }
        }
        // If that stop already removed the entry through whenPlayStop, a new player is made;
        // otherwise the existing one is reused.
        VoicePlayer player = mPlayers.get(voiceFilePath);
        if (player == null) {
            player = new VoicePlayer(this);
            mPlayers.put(voiceFilePath, player);
        }
        player.start(voiceFilePath, seekTo, 0f);
    }

    public void ntStopPlayback(String voiceFilePath) {
        // Calls for a path with no player in the map do nothing.
        VoicePlayer player = mPlayers.get(voiceFilePath);
        if (player != null) {
            player.stop();
        }
    }

    public void ntPausePlayback(String voiceFilePath) {
        VoicePlayer player = mPlayers.get(voiceFilePath);
        if (player != null) {
            player.pause();
        }
    }

    public void ntResumePlayback(String voiceFilePath) {
        VoicePlayer player = mPlayers.get(voiceFilePath);
        if (player != null) {
            player.resume();
        }
    }

    public void ntSetVolume(String voiceFilePath, float volume) {
        VoicePlayer player = mPlayers.get(voiceFilePath);
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void ntSeekTo(String voiceFilePath, int seekTo) {
        VoicePlayer player = mPlayers.get(voiceFilePath);
        if (player != null) {
            player.seekTo(seekTo);
        }
    }

    /** Called by VoicePlayer when it has stopped. */
    public void whenPlayStop(String voiceFilePath) {
        mPlayers.remove(voiceFilePath);
    }

    /** Deletes voice files older than time seconds. */
    public void ntClearVoiceCache(long time) {
        // Applies to the directory voiceDir picks now, so files saved under a different local_path
        // are left alone.
        FileUtil.delFile(voiceDir(), time);
    }

    // ---- permissions, Bluetooth, activity results ----

    public boolean hasPermissions(String permission) {
        // Checks against the context kept at getInstance.
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void initBluetoothMonitor(Context context) {
        BluetoothUtil.getInstance().init(context);
        BluetoothUtil.getInstance().registerTypeCHeadsetReceiver();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the most recent text-to-speech manager receives the result.
        if (mText2Speech != null) {
            mText2Speech.onActivityResult(requestCode, resultCode);
        }
    }

    /**
     * The manager asks for no permission itself (the module's requests go through the permission
     * kit, whose reply answers the game), so no result brings an answer from here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- platform speech ----

    public boolean textToSpeechAvailable() {
        return Text2SpeechManager.available(mContext);
    }

    public boolean speechToTextAvailable() {
        return Speech2TextManager.available(mContext);
    }

    public void textToSpeech(String text, boolean needGenerateVoiceFile, TextToSpeechCallback callback) {
        // The context from getInstance must be an Activity here, else the cast throws
        // ClassCastException; each call replaces the manager that onActivityResult forwards to.
        mText2Speech = new Text2SpeechManager((Activity) mContext, callback);
        mText2Speech.speak(text, needGenerateVoiceFile);
    }

    public void speechToText(final SpeechToTextCallback callback) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created and started on the UI thread; the same Activity cast as in textToSpeech
                // applies.
                new Speech2TextManager((Activity) mContext, callback).startListening();
            }
        });
    }

    public void setSpeechToTextLanguage(String lan) {
        // A static field, so the language applies to every later speechToText call.
        Speech2TextManager.EXTRA_LANGUAGE = lan;
    }

    // ---- voice commands ----

    private File commandDir() {
        // Command templates live in the app's private files directory, one <id>.cmd file per
        // command.
        return FileUtil.createDir(new File(mContext.getFilesDir(), "ngvoice_cmd"));
    }

    /** Starts the command decoder with the authorization sentence and the registered commands. */
    public void initVoiceMatchModule(final String authorizationSentence) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                int ret = -1;
                try {
                    JSONObject dict = new JSONObject();
                    // Every saved template is Base64-encoded under its id as a JSON key, e.g.
                    // {"7": "..."}, and handed to the decoder with the sentence and uid as UTF-8
                    // bytes.
                    for (Map.Entry<Integer, String> cmd : getCacheCmdFiles().entrySet()) {
                        dict.put(String.valueOf(cmd.getKey()), Base64.encodeToString(readFile(cmd.getValue()), Base64.NO_WRAP));
                    }
                    CMDInterface decoder = new CMDInterface();
                    if (decoder.InitDecoder(authorizationSentence.getBytes("UTF-8"), NgVoiceSettings.uid.getBytes("UTF-8"),
                            dict.toString().getBytes("UTF-8"))) {
                        // mDecoder is set only after a successful init, so a failed init leaves
                        // any earlier decoder in place.
                        mDecoder = decoder;
                        ret = 0;
                    }
                } catch (Throwable e) {
                    L.e(TAG, "initVoiceMatchModule failed", e);
                }
                final int result = ret;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onVMInitFinish(result);
                    }
                });
            }
        });
    }

    private boolean startDecoderRecord() {
        // Refuses when no decoder exists or a command recording is already running; callers report
        // that as -1.
        if (mDecoder == null || mVMRecorder != null) {
            return false;
        }
        mVMRecorder = new PcmRecordThread(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (!mVMRecorder.startRecord(new PcmRecordThread.RecordCallback() {
            @Override
            public void onReceivePcmData(byte[] pcmData, int length) {
                // Each chunk is trimmed to its valid length and fed to the decoder on the recorder
                // thread.
                mDecoder.SetVoiceAndCompute(Arrays.copyOf(pcmData, length));
            }

            @Override
            public void onRecordFinish() {
            }
        })) {
            mVMRecorder = null;
            return false;
        }
        return true;
    }

    private boolean stopDecoderRecord() {
        if (mVMRecorder == null) {
            return false;
        }
        mVMRecorder.stopRecord();
        try {
            // Waits up to a second for the recorder thread to finish, so its last chunk reaches
            // the decoder before Register or Recognize reads it.
            mVMRecorder.join(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        mVMRecorder = null;
        return true;
    }

    /**
     * Set by startRegister and used by stopRegister to name the template.
     */
    private int mRegisterId;

    public void startRegister(int id) {
        mRegisterId = id;
        // Success is not reported here; stopRegister reports the result. These callbacks run
        // directly on the calling thread, not through post.
        if (!startDecoderRecord()) {
            mCallback.onVMRegisterFinish(-1);
        }
    }

    public void stopRegister() {
        int ret = -1;
        if (stopDecoderRecord()) {
            // The decoder's template is saved as <id>.cmd so the next initVoiceMatchModule loads
            // it; a null template or a write error gives -1.
            byte[] template = mDecoder.Register(mRegisterId);
            if (template != null) {
                try (FileOutputStream out = new FileOutputStream(new File(commandDir(), mRegisterId + ".cmd"))) {
                    out.write(template);
                    ret = 0;
                } catch (IOException e) {
                    L.e(TAG, "save command failed", e);
                }
            }
        }
        mCallback.onVMRegisterFinish(ret);
    }

    public void startRecognize() {
        if (!startDecoderRecord()) {
            mCallback.onVMRecognizeFinish(-1, -1);
        }
    }

    public void stopRecognize() {
        if (stopDecoderRecord()) {
            // A non-negative id is a match and gives ret 0; the raw id is passed either way.
            // Nothing is reported if no command recording was running.
            int id = mDecoder.Recognize();
            mCallback.onVMRecognizeFinish(id >= 0 ? 0 : -1, id);
        }
    }

    public void delete(int id) {
        if (mDecoder != null) {
            mDecoder.Delete(id);
        }
        // The file is removed even when no decoder exists, so the command is gone at the next
        // init.
        new File(commandDir(), id + ".cmd").delete();
    }

    public void stopDecoder() {
        stopDecoderRecord();
        if (mDecoder != null) {
            mDecoder.StopDecoder();
        }
    }

    /** Decoder options from the request: model_type, mode, sensitive1, sensitive2, vad_gap. */
    public void setOption(String json) {
        JSONObject option = parse(json);
        if (mDecoder != null && option != null) {
            // model_type and mode default to 0, the sensitivities to 0.8 and vad_gap to 0.5;
            // invalid JSON or a missing decoder makes the call do nothing.
            mDecoder.SetOption(option.optInt("model_type"), option.optInt("mode"), (float) option.optDouble("sensitive1", 0.8),
                    (float) option.optDouble("sensitive2", 0.8), (float) option.optDouble("vad_gap", 0.5));
        }
    }

    /** The registered commands: id to template file. */
    public Map<Integer, String> getCacheCmdFiles() {
        Map<Integer, String> files = new TreeMap<>();
        File[] list = commandDir().listFiles();
        // A null listing, as for an unreadable directory, gives an empty map.
        for (int i = 0; list != null && i < list.length; i++) {
            String name = list[i].getName();
            if (name.endsWith(".cmd")) {
                try {
                    // The id is the name without .cmd, e.g. 7.cmd gives 7, while names like
                    // abc.cmd are logged and skipped; the TreeMap keeps ids in ascending order.
                    files.put(Integer.parseInt(name.substring(0, name.length() - 4)), list[i].getAbsolutePath());
                } catch (NumberFormatException e) {
                    L.w(TAG, "not a command file: " + name);
                }
            }
        }
        return files;
    }

    // ---- real-time translation ----

    public void ntRealTimeTranslate(final AudioSendToSocialMesh.AudioSendCallback callback, final String token, final String gameId,
                                    final String appId, final String voiceFileName, final int maxDuration, boolean banBluetooth) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // Runs as a background task since start may block up to 10 seconds while
                // connecting; the file name defaults as in voiceFile.
                mSocialMesh.start(callback, token, gameId, appId, voiceFile(voiceFileName, ".wav"), maxDuration);
            }
        });
    }

    public void ntRealTimeTranslateStop(AudioSendToSocialMesh.AudioSendCallback callback) {
        // Stops the current session only; the socket stays open for the next start.
        mSocialMesh.stop();
    }

    public void ntDisconnectWebSocket() {
        mSocialMesh.disconnect();
    }
}
