/*
 * A one-method callback; NgWebviewActivity implements it by clearing its container's padding.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * Told by MultiWindowModeAdapterUtil when the window of the multi-window mode is away from the
 * notch, so the page needs no black border there.
 */
public interface MultiWindowListener {
    void handleMultiWindow();
}
