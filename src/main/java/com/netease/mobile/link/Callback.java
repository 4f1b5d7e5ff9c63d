/*
 * A single callback carrying a result code and the account's bind status.
 */
package com.netease.mobile.link;

/**
 * Result of MobileLink.linkMobile.
 */
public interface Callback {
    void onFinish(int code, int bindStatus);
}
