/*
 * Turns spoken audio into text through the platform SpeechRecognizer and hands the candidate
 * transcriptions to a SpeechToTextCallback on the activity's UI thread. startListening builds a
 * recognizer, registers this object as its listener, and starts recognition with a free-form
 * language model and an optional language from the static EXTRA_LANGUAGE. The recognizer then
 * drives the listener methods. onEndOfSpeech stops capture, and onResults or onError post the
 * outcome to the callback and end the session.
 */
package com.netease.unisdk.ngvoice2.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.netease.unisdk.ngvoice2.SpeechToTextCallback;
import com.netease.unisdk.ngvoice2.log.L;

import java.util.ArrayList;

/**
 * Bridges the platform SpeechRecognizer to a SpeechToTextCallback. Each startListening call builds
 * a fresh recognizer, and onResults or onError destroys it.
 */
public class Speech2TextManager implements RecognitionListener {

    private static final String TAG = "s2t ng_voice#";

    //语言
    public static String EXTRA_LANGUAGE;

    private Activity mActivity;

    private SpeechRecognizer mSpeechRecognizer;

    private SpeechToTextCallback mCallback;

    public Speech2TextManager(Activity mActivity, SpeechToTextCallback callback) {
        this.mActivity = mActivity;
        this.mCallback = callback;
    }

    /**
     * Reports whether any installed activity resolves ACTION_RECOGNIZE_SPEECH; false means there
     * is nothing on the device to handle recognition.
     */
    public static boolean available(Context context){
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        return i.resolveActivity(context.getPackageManager()) != null;
    }

    public void startListening() {
        // A new recognizer per call. It is destroyed in onResults or onError once the results have
        // been posted.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mActivity);
        // The listener is registered before startListening so that no callback from this session
        // is missed.
        mSpeechRecognizer.setRecognitionListener(this);

        Intent mIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mActivity.getPackageName());
        mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if(!TextUtils.isEmpty(EXTRA_LANGUAGE)) {
            mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, EXTRA_LANGUAGE);
        }
        mSpeechRecognizer.startListening(mIntent);
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
        L.d(TAG, "onReadyForSpeech");
    }

    @Override
    public void onBeginningOfSpeech() {
        L.d(TAG, "onBeginningOfSpeech");
    }

    @Override
    public void onRmsChanged(float v) {
    }

    @Override
    public void onBufferReceived(byte[] bytes) {
        L.d(TAG, "onBufferReceived,buffer.length = " + bytes.length);
    }

    @Override
    public void onEndOfSpeech() {
        L.d(TAG, "onEndOfSpeech");
        // Asking the recognizer to stop once speech ends makes it finish capture and deliver
        // either onResults or onError.
        mSpeechRecognizer.stopListening();
    }

    @Override
    public void onError(int error) {
        L.d(TAG, "onError = " + error);
        // The error code is only logged; the callback gets an empty list, so callers see a failure
        // the same way as a result with no candidates.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onResult(new ArrayList<String>());
            }
        });
        mSpeechRecognizer.destroy();
    }

    @Override
    public void onResults(Bundle results) {
        L.d(TAG, "onResults");
        // The value is copied into a new list. For example, an ArrayList of "hello world" and
        // "hello word" becomes a two-item list in the same order, and a lone String becomes a
        // one-item list. Null or any other type gives an empty list.
        Object someObjects = results.get(SpeechRecognizer.RESULTS_RECOGNITION);
        final ArrayList<String> result = new ArrayList<>();

        if(someObjects != null) {
            if(someObjects instanceof String) {
                result.add((String) someObjects);
            } else if(someObjects instanceof ArrayList) {
                ArrayList<String> temp = (ArrayList) someObjects;
                for(String str : temp) {
                    result.add(str);
                }
            }
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onResult(result);
            }
        });

        // The posted runnable holds only the local list, so destroying the recognizer right after
        // posting does not affect what the callback receives.
        mSpeechRecognizer.destroy();
    }

    @Override
    public void onPartialResults(Bundle bundle) {
    }

    @Override
    public void onEvent(int i, Bundle bundle) {
        L.d(TAG, "onEvent");
    }
}
