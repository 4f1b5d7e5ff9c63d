package com.netease.cc.videoedit.transcoder.strategy;

/** Stand-in for the video transcoding library's track format choice (the library is not rebuilt). */
public interface TrackStrategy {
}
