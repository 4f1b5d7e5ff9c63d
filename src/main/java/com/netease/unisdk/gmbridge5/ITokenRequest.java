/*
 * One-method callback; an implementation starts a GM token request.
 */
package com.netease.unisdk.gmbridge5;

/**
 * Asks the game for a new GM token; the answer comes back through GmBridge.setGenTokenResponse.
 */
public interface ITokenRequest {
    void doRequest();
}
