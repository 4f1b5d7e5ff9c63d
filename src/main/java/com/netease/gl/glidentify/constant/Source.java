/*
 * Maps source strings to enum constants, matching each constant's stored value exactly and falling
 * back to UNI_SDK.
 */
package com.netease.gl.glidentify.constant;

import android.text.TextUtils;

public enum Source {

    UNI_SDK_LINK("UNI_SDK_LINK"),
    UNI_SDK("UNI_SDK"),
    OPD_LINK("OPD_LINK"),
    GOD("GOD");

    private final String value;

    private Source(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static Source typeOfValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            for (Source s : values()) {
                if (value.equals(s.getValue())) {
                    return s;
                }
            }
        }
        // Null, empty or unknown strings all resolve to UNI_SDK, never null.
        return UNI_SDK;
    }
}
