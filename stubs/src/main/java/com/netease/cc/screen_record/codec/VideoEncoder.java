package com.netease.cc.screen_record.codec;

import com.netease.cc.screen_record.codec.encoder.FrameListener;

/** Stand-in for the screen recorder's MediaCodec video encoder (not rebuilt), a FrameListener that draws into its own input surface. */
public abstract class VideoEncoder implements FrameListener {
}
