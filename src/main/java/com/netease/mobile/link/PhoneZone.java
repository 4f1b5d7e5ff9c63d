/*
 * Immutable pair of an area code and its country name, one row of the area-code drop list.
 */
package com.netease.mobile.link;

/**
 * An area code and its country.
 */
public final class PhoneZone {
    public final String code;
    public final String country;

    public PhoneZone(String code, String country) {
        this.code = code;
        this.country = country;
    }
}
