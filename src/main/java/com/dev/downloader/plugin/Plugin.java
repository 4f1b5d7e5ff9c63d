/*
 * Base for optional integrations: ready() runs check() only while state is None, then reports
 * whether it is Ready.
 */
package com.dev.downloader.plugin;

import com.dev.downloader.constant.PluginState;

public abstract class Plugin {

    protected PluginState state = PluginState.None;

    protected abstract void check();

    public boolean ready(){
        if (PluginState.None == state) {
            check();
        }
        return PluginState.Ready == state;
    }
}
