package com.oplus.ocs.hyperboost;

import android.content.Context;

/** Stands in for the OPPO HyperBoost entry point (one client per application). */
public class HyperBoostUnit {
    private static HyperBoostClient client;

    public static synchronized HyperBoostClient getHyperBoostClient(Context context) {
        Context app = context.getApplicationContext();
        if (client == null || client.context != app) {
            client = new HyperBoostClient(app);
        }
        return client;
    }
}
