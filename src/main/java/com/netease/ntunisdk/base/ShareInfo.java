/*
 * Holds the share channel number as a plain int, which stays zero until setShareChannel is called.
 */
package com.netease.ntunisdk.base;

/**
 * What the game shares; the share channel picks the instance that does it (see SdkBase.ntShare).
 */
public class ShareInfo {
    private int shareChannel;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }
}
