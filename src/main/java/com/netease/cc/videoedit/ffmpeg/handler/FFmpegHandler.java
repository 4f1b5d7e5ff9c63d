/*
 * Keeps the Handler passed in, fixed at construction in a final field.
 */
package com.netease.cc.videoedit.ffmpeg.handler;

import android.os.Handler;

/**
 * Carries ffmpeg command results to the given handler's thread.
 */
public class FFmpegHandler {
    private final Handler mHandler;

    public FFmpegHandler(Handler handler) {
        mHandler = handler;
    }
}
