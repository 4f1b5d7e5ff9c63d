/*
 * Three plugin readiness states: none, ready, or not ready.
 */
package com.dev.downloader.constant;

public enum PluginState {
    None,
    Ready,
    NotReady
}
