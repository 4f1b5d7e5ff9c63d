/*
 * Where an item's content comes from; GroupTask starts no request for Disk items.
 */
package com.dev.downloader.constant;

public enum Via {
    Network("network"),
    Cache("cache"),
    Disk("disk");

    public final String value;

    Via(String value) {
        this.value = value;
    }
}
