package com.netease.cc.videoedit.transcoder;

import com.netease.cc.videoedit.transcoder.sink.DefaultDataSink;

/** Stand-in for the video transcoding library's entry point (the library is not rebuilt). */
public class Transcoder {
    public static TranscoderOptions.Builder into(DefaultDataSink sink) {
        return new TranscoderOptions.Builder(sink);
    }
}
