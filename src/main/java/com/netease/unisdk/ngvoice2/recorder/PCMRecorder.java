package com.netease.unisdk.ngvoice2.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.netease.unisdk.ngvoice2.log.L;

/**
 * Captures microphone PCM with the public static settings (8000 Hz, mono, 16-bit by default) and
 * delivers it in batches to a RecordCallback from a background thread. start creates an
 * AudioRecord sized to the platform minimum buffer, begins recording and launches the reader. stop
 * releases the recorder and clears mRecording; the reader then sends what it still holds and, if
 * asked to, calls onRecordFinish. The static fields take effect only when a new AudioRecord is
 * built.
 */
public class PCMRecorder {

    private static final String TAG = "pcmR";

    //采样率
    public static int SAMPLERATEINHZ = 8000;
    //声音通道（单声道）
    public static int CHANNELCONFIG = AudioFormat.CHANNEL_IN_MONO;
    //音频数据格式
    public static int SAMPLEBITS = AudioFormat.ENCODING_PCM_16BIT;
    //麦克风
    public static int AUDIOSOURCE = MediaRecorder.AudioSource.MIC;
    /**
     * Target milliseconds between deliveries; at the default 8000 Hz, 16-bit mono that is 16000
     * bytes per second, so about 3200 bytes per 200 ms batch.
     */
    public static int AUDIOBUFFERDURATION = 200;
    private int pcmBufferSizeInBytes;
    private boolean mNeedCallbackWhenStop;

    private AudioRecord audioRecorder;
    private RecordCallback mRecordCallback;
    private boolean mRecording;

    public boolean isRecording() {
        return mRecording;
    }

    public interface RecordCallback {
        void onReceivePcmData(byte[] buffer);

        void onRecordFinish();
    }

    public void start(RecordCallback callback) {
        mRecordCallback = callback;
        if (null == audioRecorder) {
            pcmBufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLERATEINHZ,
                    CHANNELCONFIG, SAMPLEBITS);
            L.d(TAG, "pcmBufferSizeInBytes = " + pcmBufferSizeInBytes);

            audioRecorder = new AudioRecord(AUDIOSOURCE, SAMPLERATEINHZ,
                    CHANNELCONFIG, SAMPLEBITS, pcmBufferSizeInBytes);
        }

        audioRecorder.startRecording();
        mRecording = true;

        // AudioRecordThread is used here only as a Runnable inside a new Thread, and each call to
        // start launches another reader.
        new Thread(new AudioRecordThread()).start();
    }

    public void stop(boolean needCallback) {
        if (null != audioRecorder) {
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
            // Set before mRecording is cleared because the reader checks it only after its loop
            // ends.
            mNeedCallbackWhenStop = needCallback;
            mRecording = false;
        }
    }

    private class AudioRecordThread extends Thread {

        @Override
        public void run() {
            try {
                long currentTimeMillis = System.currentTimeMillis();

                byte[] sendBuff = null;
                byte[] readBuff = null;

                while (mRecording) {
                    //发送的时间间隔超过了配置时间
                    if (sendBuff != null &&
                            System.currentTimeMillis() - currentTimeMillis >= AUDIOBUFFERDURATION) {
                        mRecordCallback.onReceivePcmData(sendBuff);

                        sendBuff = null;
                        currentTimeMillis = System.currentTimeMillis();
                    }

                    if (null == audioRecorder) {
                        break;
                    }
                    // A fresh array for each read lets the first one become sendBuff directly
                    // without being overwritten by the next read.
                    readBuff = new byte[pcmBufferSizeInBytes];

                    int buffReadSize = audioRecorder.read(readBuff, 0, pcmBufferSizeInBytes);
                    if (buffReadSize <= 0) { //未读到数据
                        continue;
                    }

                    if (sendBuff == null) { //首次读到数据
                        sendBuff = readBuff;
                        continue;
                    }

                    //待发送包长
                    int sendLen = sendBuff.length + pcmBufferSizeInBytes;

                    //需要发送的数据
                    byte[] temp = new byte[sendLen];
                    for (int i = 0; i < sendBuff.length; i++) {
                        temp[i] = (byte) sendBuff[i];
                    }

                    for (int i = 0; i < pcmBufferSizeInBytes; i++) {
                        temp[sendBuff.length + i] = (byte) readBuff[i];
                    }

                    sendBuff = temp;
                    temp = null;
                }

                //发送剩余数据
                if (sendBuff != null) {
                    mRecordCallback.onReceivePcmData(sendBuff);
                }

                //录音结束，提供一个回调
                if (mNeedCallbackWhenStop) {
                    mRecordCallback.onRecordFinish();
                }

            } catch (Exception e) {
                L.e(TAG, "AudioRecordThread Exception : " + e.getMessage());
            }
        }
    }
}
