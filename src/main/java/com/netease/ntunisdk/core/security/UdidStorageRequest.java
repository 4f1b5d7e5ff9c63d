/*
 * Builds the storage for one app label. It pairs a PersistenceStore with the key under which the
 * value is kept. The store's inner part is a SharedPreferences file named from the label, and its
 * getExtFileStore returns null. The context and label are fixed at construction.
 */
package com.netease.ntunisdk.core.security;

import android.content.Context;

import com.netease.ntunisdk.core.storage.ExtFileStore;
import com.netease.ntunisdk.core.storage.PersistenceStore;
import com.netease.ntunisdk.core.storage.SinglePreference;

/**
 * Where UDIDLib keeps the key it derives the UDID from: a preference file per app label.
 */
public class UdidStorageRequest {
    public final Context context;
    public final PersistenceStore<SinglePreference> storage;
    public final String storageKey;

    public UdidStorageRequest(Context context, final String appLabel) {
        this.context = context;
        this.storageKey = "noah_udid_key_" + appLabel;
        final Context app = context;
        this.storage = new PersistenceStore<SinglePreference>() {
            @Override
            protected ExtFileStore getExtFileStore() {
                // the external copy would encrypt with the UDID being derived here: none
                return null;
            }

            @Override
            protected SinglePreference getInnerStore() {
                // Each call opens a new SinglePreference, which reads the file's keys again; the
                // label also serves as its gameId.
                return new SinglePreference(app, "noah_udid_" + appLabel, appLabel);
            }
        };
    }
}
