/*
 * Two notifications a listener receives: progress updated and window closed.
 */
package com.netease.mobile.link;

public interface ChromeEventListener {
    void onProgressUpdated();

    void onWindowClosed();
}
