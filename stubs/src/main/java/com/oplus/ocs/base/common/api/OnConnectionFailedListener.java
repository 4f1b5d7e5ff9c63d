package com.oplus.ocs.base.common.api;

import com.oplus.ocs.base.common.ConnectionResult;

/** Stands in for the OPPO OCS connection failure listener. */
public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}
