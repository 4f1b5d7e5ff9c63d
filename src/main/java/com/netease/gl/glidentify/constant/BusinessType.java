/*
 * Maps business-type strings to enum constants, matching each constant's stored value exactly and
 * falling back to LOGIN.
 */
package com.netease.gl.glidentify.constant;

import android.text.TextUtils;

public enum BusinessType {

    //登录
    LOGIN("LOGIN"),
    //支付
    PAY("PAY"),
    //限制登录
    LOGIN_LIMIT("LOGIN_LIMIT"),
    //限制支付
    PAY_LIMIT("PAY_LIMIT");

    private final String value;

    private BusinessType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static BusinessType typeOfValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            for (BusinessType b : values()) {
                if (value.equals(b.getValue())) {
                    return b;
                }
            }
        }
        // Null, empty or unknown strings all resolve to LOGIN, so callers never receive null.
        return LOGIN;
    }
}
