/*
 * Speaks text aloud, or on API 21 and later writes it to an audio file, through the platform
 * TextToSpeech engine. speak saves the text and mode, shuts down any earlier engine and launches
 * the engine's voice-data check activity for a result. The host activity must forward that result
 * to onActivityResult, which creates the engine when the data passes or opens the data installer
 * otherwise. Engine setup ends in onInit, which uses the text and mode saved by speak. When a file
 * is written, onDone posts its path to the TextToSpeechCallback on the UI thread and shuts the
 * engine down.
 */
package com.netease.unisdk.ngvoice2.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.netease.unisdk.ngvoice2.TextToSpeechCallback;
import com.netease.unisdk.ngvoice2.log.L;

import java.io.File;

public class Text2SpeechManager implements TextToSpeech.OnInitListener{
    /**
     * Request code that links startActivityForResult in speak to onActivityResult; the host must
     * pass the request code it receives unchanged.
     */
    private static final int REQ_TTS_STATUS_CHECK = 8;

    private static final String TAG = "t2s ng_voice#";

    private Activity mActivity;

    private TextToSpeechCallback mCallback;

    private TextToSpeech mTts;

    /**
     * Saved by speak and read later in onInit, after the check activity returns and the engine
     * finishes initialising.
     */
    private String mText;

    private boolean mNeedGenerateVoiceFile;

    public Text2SpeechManager(Activity activity, TextToSpeechCallback callback) {
        this.mActivity = activity;
        mCallback = callback;
    }

    public static boolean available(Context context) {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        return checkIntent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Any other request code is ignored. The callback is not called on the install or failure
     * branches, so such a request ends without a result.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQ_TTS_STATUS_CHECK) {
            switch (resultCode) {
                case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                    L.d(TAG, "t2s okay");
                    // Creating the engine starts asynchronous initialisation; text can only be
                    // spoken or synthesized once onInit reports SUCCESS.
                    mTts = new TextToSpeech(mActivity, this);
                    break;

                case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                    Intent dataIntent = new Intent();
                    dataIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    // No engine is created on this branch, so speak has to be called again after
                    // the data is installed.
                    mActivity.startActivity(dataIntent);
                    break;

                case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
                default:
                    L.e(TAG, "Got a failure. TTS apparently not available");
            }
        }
    }

    @Override
    public void onInit(int status) {
        L.d(TAG, "onInit,status =" + status);
        if (status == TextToSpeech.SUCCESS) {
            // 判断是否支持下面这种方式的设置
            if(mNeedGenerateVoiceFile) {
                // The synthesizeToFile overload taking a File exists from API 21. On older
                // versions the text is spoken instead and no file path is delivered.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final File voiceFile = getvoiceFile();
                    // The listener is attached before synthesis starts so that the onDone for this
                    // utterance is not missed.
                    mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {
                            L.d(TAG, "onDone   " + s);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onResult(voiceFile.getAbsolutePath());
                                }
                            });

                            // The engine is released after each file, so the next speak call
                            // creates a fresh one.
                            mTts.shutdown();
                        }

                        @Override
                        public void onError(String s) {

                        }
                    });
                    // The utterance ID is the current time in milliseconds as a string; onDone
                    // receives it back and logs it.
                    mTts.synthesizeToFile(mText, null, voiceFile, System.currentTimeMillis() + "");
                } else {
                    mTts.speak(mText, TextToSpeech.QUEUE_FLUSH, null);
                }
            } else {
                mTts.speak(mText, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * Builds a path in the "ngvoice" folder under the app's private files directory, named by the
     * current time. A time of 1234 ms gives ngvoice/1234.ngv.
     */
    private File getvoiceFile() {
        File dir = new File(mActivity.getFilesDir(), "ngvoice");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        long time = System.currentTimeMillis();
        return new File(dir, time + ".ngv");
    }

    public void speak(String str, boolean isGen) {
        // Shutting down the previous engine stops any speech in progress and frees it before a new
        // check begins.
        if(mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
        mNeedGenerateVoiceFile = isGen;
        mText = str;
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        mActivity.startActivityForResult(checkIntent, REQ_TTS_STATUS_CHECK);
    }
}
