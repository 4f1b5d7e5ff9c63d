/*
 * Callbacks one upload reports through: start, progress as current of total, success with URL,
 * failure with code, cancel.
 */
package com.netease.gl.glidentify.upload;

public interface UploadListener {
    void onCanceled();

    void onFailure(int resultCode, String msg);

    void onProgress(long current, long total);

    void onStart();

    void onSuccess(String url);
}
