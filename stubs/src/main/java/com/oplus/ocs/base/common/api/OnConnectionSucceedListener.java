package com.oplus.ocs.base.common.api;

/** Stands in for the OPPO OCS connection listener. */
public interface OnConnectionSucceedListener {
    void onConnectionSucceed();
}
