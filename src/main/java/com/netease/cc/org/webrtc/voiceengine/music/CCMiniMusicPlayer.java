/*
 * A public static flag, false until a caller sets it to true.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

/**
 * Background music of the voice engine; may pause on calls only once the phone state permission is granted.
 */
public class CCMiniMusicPlayer {
    public static boolean phoneStatePermission = false;
}
