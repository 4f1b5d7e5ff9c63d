/*
 * Single-method callback given an int result, a message and a path.
 */
package com.netease.unisdk.ngvoice2;

public interface TextToSpeechServerCallback {
    void onResult(int result, String msg, String path);
}
