/*
 * Supplies a per-install identifier backed by the config table.
 */
package com.netease.gpdd.fcount.util

import com.netease.gpdd.fcount.db.ConfigTable
import java.util.UUID

internal object DeviceId {
    /**
     * A random id made on first use and kept in the config table, so it lasts until the app data
     * is cleared.
     */
    val installId: String by lazy {
        // A stored id wins; otherwise a new UUID is made and saved, at most once per process
        // thanks to lazy.
        ConfigTable.installId ?: UUID.randomUUID().toString().also { ConfigTable.installId = it }
    }
}
