/*
 * A page calls one of these to end or restart its flow.
 */
package com.netease.mobile.link;

/**
 * How a page ends the flow.
 */
public interface LinkCallback2 {
    void onSuccess(String linkMobile);

    void onError(int code);

    void onSkip();

    void close();

    void retry();
}
