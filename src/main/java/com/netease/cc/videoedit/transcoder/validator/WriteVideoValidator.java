package com.netease.cc.videoedit.transcoder.validator;

import com.netease.cc.videoedit.transcoder.engine.TrackStatus;

/**
 * Should we write the video track ? There are three cases:
 * <ol>
 * <li>No video in source file,</li>
 * <li>Pass through video track,</li>
 * <li>Transcode video track.</li>
 * </ol>
 */
public class WriteVideoValidator implements Validator {

    @Override
    public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
        boolean validate = true;
        // Only COMPRESSING gives true. ABSENT and PASS_THROUGH give false, and any status not
        // listed here keeps the default true.
        switch (videoStatus) {
            case ABSENT:
                validate = false;
                break;
            case PASS_THROUGH:
                validate = false;
                break;
            case COMPRESSING:
                break;
        }
        return validate;
    }
}
