package com.netease.unisdk.ngvoice2.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.netease.unisdk.ngvoice2.log.L;

/**
 * Records PCM from the voice-communication source at a caller-chosen rate, channel layout and
 * format on its own thread, handing the callback a batch about every 100 ms. startRecord builds
 * and starts the AudioRecord, sets the volatile mRecording flag and starts the thread. run appends
 * reads to mAudioBuffer and copies them into mSendBuffer at each interval. stopRecord releases the
 * recorder under mRecorderLock, which run also holds while reading, so a read never overlaps
 * release; it then clears the flag and interrupts the thread.
 */
public class PcmRecordThread extends Thread {

    private static final String TAG = "pcmR";

    private int AUDIO_SAMPLE_RATE = 16000;
    private int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private int AUDIOSOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    private AudioRecord mRecorder = null;

    private int BUFFER_SIZE;

    private byte[] mAudioBuffer;
    private byte[] mSendBuffer;

    private int mAudioBufferSize = 0;
    private int pcmBufferSizeInBytes = 0;

    private final int SEND_INTERVAL = 100;
    private RecordCallback mRecordCallback;
    private volatile boolean mRecording = false;
    private final Object mRecorderLock = new Object();

    public boolean isRecording() {
        return mRecording;
    }

    public interface RecordCallback {
        void onReceivePcmData(byte[] pcmData, int length);

        void onRecordFinish();
    }

    public PcmRecordThread(int sampleRate, int channel, int format) {
        setName("ngvoice_pcm");
        AUDIO_SAMPLE_RATE = sampleRate;
        AUDIO_CHANNEL = channel;
        AUDIO_FORMAT = format;
    }

    /**
     * Any exception while creating or starting the recorder, such as startRecording on one that
     * failed to initialise, makes this return false, so startRecord does not start the thread.
     */
    private boolean initAudio() {
        try {
            //获取单次最小缓冲区大小
            pcmBufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_FORMAT);

            // Room for five minimum-size reads between sends, since each read appends at offset
            // mAudioBufferSize and that count resets only when a batch is sent.
            BUFFER_SIZE = pcmBufferSizeInBytes * 5;
            mAudioBuffer = new byte[BUFFER_SIZE];
            mSendBuffer = new byte[BUFFER_SIZE];

            L.e(TAG, "minBufferSize = " + pcmBufferSizeInBytes + "  BUFFER_SIZE = " + BUFFER_SIZE);

            mRecorder = new AudioRecord(AUDIOSOURCE, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL,
                    AUDIO_FORMAT, pcmBufferSizeInBytes);


            mRecorder.startRecording();

            L.e(TAG, "initAudio");
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void run() {
        long sendTime = SystemClock.elapsedRealtime() + SEND_INTERVAL;
        while (!Thread.interrupted() && mRecording) {
            try {
                int size;
                synchronized (mRecorderLock) {
                    if (mRecorder == null) {
                        break;
                    }
                    // Holding the lock keeps stopRecord from releasing mRecorder mid-read; a null
                    // recorder means stopRecord has already run, so the loop ends.
                    size = mRecorder.read(mAudioBuffer, mAudioBufferSize, pcmBufferSizeInBytes);
                }
                if (size > 0) {
                    mAudioBufferSize += size;
                    L.d(TAG, "read data size = " + size);
                }

                //达到发送间隔
                long curTime = SystemClock.elapsedRealtime();
                if (curTime >= sendTime) {
                    if (null != mRecordCallback) {
                        // mSendBuffer is reused for every batch, so the callback must use or copy
                        // the first length bytes before the next send overwrites them; an interval
                        // with no data sends length 0.
                        System.arraycopy(mAudioBuffer, 0, mSendBuffer, 0, mAudioBufferSize);
                        L.d(TAG, "send data size = " + mAudioBufferSize + "  mSendBuffer.length = " + mSendBuffer.length);
                        mRecordCallback.onReceivePcmData(mSendBuffer, mAudioBufferSize);
                    }

                    mAudioBufferSize = 0;
                    sendTime = curTime + SEND_INTERVAL;
                }

                long delayTime = sendTime - SystemClock.elapsedRealtime();
                if (delayTime > 0) {
                    // Sleeps at most SEND_INTERVAL / 10 = 10 ms at a time: if a read returns 40 ms
                    // into a 100 ms interval, delayTime is 60 and the thread sleeps 10 ms before
                    // reading again.
                    Thread.sleep(Math.min(delayTime, SEND_INTERVAL / 10));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached once stopRecord clears the flag; an InterruptedException from sleep is caught
        // inside the loop, which then sees mRecording false and exits.
        if (null != mRecordCallback) {
            mRecordCallback.onRecordFinish();
        }

    }

    /**
     * 开始读取录音声音
     *
     * @return true表示开始成功
     */
    public boolean startRecord(RecordCallback callback) {
        if (!mRecording) {
            if (initAudio()) {
                mRecordCallback = callback;
                // set before the thread starts, or its loop may see false and end at once
                mRecording = true;
                start();
            } else {
                L.e(TAG, "startRecord failed");
            }
        }
        // Also returns true when already recording, without replacing the callback.
        return mRecording;
    }

    public void stopRecord() {
        synchronized (mRecorderLock) {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;

                mRecording = false;
            }
        }
        this.interrupt();
    }
}
