/*
 * Single-method callback that is handed one string naming a voice file.
 */
package com.netease.unisdk.ngvoice2;

public interface TextToSpeechCallback {
    void onResult(String voiceFile);
}
