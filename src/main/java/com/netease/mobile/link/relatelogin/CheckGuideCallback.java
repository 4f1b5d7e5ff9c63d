/*
 * Single result callback of the guide check made at login.
 */
package com.netease.mobile.link.relatelogin;

/**
 * Result of the guide check at login: true lets the login go on.
 */
public interface CheckGuideCallback {
    void onResult(boolean passed);
}
