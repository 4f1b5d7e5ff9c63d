/*
 * Two flags fixed at construction that JsBridge.getSdkConfig serializes for the page.
 */
package com.netease.mobile.link;

/**
 * What a web page is told about its host.
 */
public final class LinkConfig {
    public final boolean landscape;
    public final boolean active;

    public LinkConfig(boolean landscape, boolean active) {
        this.landscape = landscape;
        this.active = active;
    }
}
