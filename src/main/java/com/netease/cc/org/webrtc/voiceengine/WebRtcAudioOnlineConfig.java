/*
 * Reads a volatile sample-rate field, so a value written on another thread is seen at once.
 */
package com.netease.cc.org.webrtc.voiceengine;

/**
 * Sample rate settings pushed from the voice service; 0 means none was pushed.
 */
public class WebRtcAudioOnlineConfig {
    private static volatile int voipPlaybackSampleRate = 0;

    public static int GetConfigVoipPlaybackSampleRate() {
        return voipPlaybackSampleRate;
    }
}
