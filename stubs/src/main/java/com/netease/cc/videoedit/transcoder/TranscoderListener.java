package com.netease.cc.videoedit.transcoder;

/** Stand-in for the video transcoding library's listener (the library is not rebuilt). */
public interface TranscoderListener {
    void onTranscodeProgress(double progress);

    void onTranscodeCompleted(int successCode);

    void onTranscodeCanceled();

    void onTranscodeFailed(Throwable exception);
}
