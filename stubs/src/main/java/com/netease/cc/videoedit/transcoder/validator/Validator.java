package com.netease.cc.videoedit.transcoder.validator;

import com.netease.cc.videoedit.transcoder.engine.TrackStatus;

/** Stand-in for the video transcoding library's output check (the library is not rebuilt). */
public interface Validator {
    boolean validate(TrackStatus videoStatus, TrackStatus audioStatus);
}
