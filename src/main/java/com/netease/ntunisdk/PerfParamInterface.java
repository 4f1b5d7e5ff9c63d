/*
 * A single-method mapping from a methodId and its game parameters to a vendor-specific JSON
 * object.
 */
package com.netease.ntunisdk;

import org.json.JSONObject;

/**
 * Converts the game's performance fields of one methodId into a vendor's keys and values.
 */
public interface PerfParamInterface {
    JSONObject get(String methodId, JSONObject params);
}
