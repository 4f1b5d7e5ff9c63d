/*
 * The interface ClientLogAgent calls into, so the agent works without knowing the concrete host
 * class.
 */
package com.netease.mcount.clientlog;

import org.json.JSONObject;

/**
 * What ClientLogAgent needs from its host: the client-log header for an event, properties,
 * transaction ids and whether client logs are on.
 */
public interface ClientLogHandle {
    JSONObject wrapClientLogInfo(String eventType);

    String getPropStr(String key, String def);

    String getTransId();

    String getUniTransactionId();

    boolean isEnabled();

    void startUniTransaction();
}
