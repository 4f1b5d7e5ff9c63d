package com.oplus.ocs.hyperboost;

/** Stands in for the OPPO HyperBoost system notifier callback. */
public interface HyperBoostCallback {
    void systemCallBack(String result);
}
