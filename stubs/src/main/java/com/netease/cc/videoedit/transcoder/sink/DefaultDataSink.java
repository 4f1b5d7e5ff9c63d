package com.netease.cc.videoedit.transcoder.sink;

/** Stand-in for the video transcoding library's file output (the library is not rebuilt). */
public class DefaultDataSink {
    public final String path;

    public DefaultDataSink(String path) {
        this.path = path;
    }
}
