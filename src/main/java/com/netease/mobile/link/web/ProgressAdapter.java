/*
 * Passes web view chrome events on to the link callback.
 */
package com.netease.mobile.link.web;

import com.netease.mobile.link.ChromeEventListener;
import com.netease.mobile.link.LinkCallback;
import com.netease.mobile.link.WebPageFragment;

/**
 * Page events of a web view: a page that closes its window takes its fragment back.
 */
public final class ProgressAdapter implements ChromeEventListener {
    public final LinkCallback callback;

    public ProgressAdapter(LinkCallback callback) {
        this.callback = callback;
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onProgressUpdated() {
    }

    @Override
    public void onWindowClosed() {
        // Only a WebPageFragment callback reacts; closing the window then acts like its back
        // button.
        if (callback instanceof WebPageFragment) {
            ((WebPageFragment) callback).onBackClicked();
        }
    }
}
