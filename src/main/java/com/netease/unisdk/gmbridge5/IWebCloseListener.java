/*
 * GMWebviewActivity calls it from onDestroy while GM_WEBVIEW_SINGLE_PROCESS is 0.
 */
package com.netease.unisdk.gmbridge5;

/**
 * Told when the GM page closes.
 */
public interface IWebCloseListener {
    void onWebClose();
}
