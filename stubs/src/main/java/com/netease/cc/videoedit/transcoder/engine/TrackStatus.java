package com.netease.cc.videoedit.transcoder.engine;

/** Stand-in for the video transcoding library's track states (the library is not rebuilt). */
public enum TrackStatus {
    ABSENT, REMOVING, PASS_THROUGH, COMPRESSING
}
