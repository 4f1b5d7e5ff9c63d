/*
 * Receives each JSON reply string, including later thermal-change events.
 */
package com.netease.ntunisdk.xmperlib;

public interface LibJsonCallbackListener {
    void callback(String jsonStr);
}
