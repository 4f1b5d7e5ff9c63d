/*
 * Decides whether the page closes after related login is turned off.
 */
package com.netease.mobile.link.relatelogin;

/**
 * Asked after the user turns related login off: true closes the page.
 */
public interface OnRelatedLoginDisabledCallback {
    boolean onRelatedLoginDisabled();
}
