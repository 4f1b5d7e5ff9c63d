/*
 * Signals that an item's head step is done, so GroupTask can start its download.
 */
package com.dev.downloader.callback;

public interface HeadDoneCallback {
    void onDone();
}
