/*
 * Asks the platform's effect classes whether this device implements echo cancellation, automatic
 * gain control and noise suppression, without creating any effect instance.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

/**
 * Whether the platform offers the hardware audio effects.
 */
public class WebRtcAudioEffects {
    public static boolean canUseAcousticEchoCanceler() {
        return AcousticEchoCanceler.isAvailable();
    }

    public static boolean canUseAutomaticGainControl() {
        return AutomaticGainControl.isAvailable();
    }

    public static boolean canUseNoiseSuppressor() {
        return NoiseSuppressor.isAvailable();
    }
}
