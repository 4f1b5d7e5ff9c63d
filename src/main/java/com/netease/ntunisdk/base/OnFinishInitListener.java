/*
 * The callback handed to SdkBase.init. SdkMgr's listener forwards the code to the game as
 * finishInit, tagged with the instance's channel.
 */
package com.netease.ntunisdk.base;

/**
 * Told once when an SdkBase instance has finished init: 0 ok, other codes as the instance says.
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
