/*
 * A public static flag, false until some caller sets it.
 */
package com.netease.cc.org.webrtc.voiceengine;

/**
 * Audio routing; may watch the phone state only once that permission is granted.
 */
public class WebRtcAudioRouting {
    public static boolean phoneStatePermission = false;
}
