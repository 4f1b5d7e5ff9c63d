/*
 * Negative onError codes arise on the client while reading the reply; any other code is passed
 * through from the server.
 */
package com.netease.ntunisdk.child.protecion;

/**
 * Result of a guardian check: onSuccess with the server's status and redirect URL, or onError
 * with -1 (empty reply), -2 (unreadable reply) or the server's own code.
 */
public interface CheckCallback {
    void onSuccess(int status, String url);

    void onError(int code, String msg);
}
