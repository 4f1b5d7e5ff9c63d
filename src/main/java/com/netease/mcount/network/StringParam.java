/*
 * A NameValuePair with a fixed name and value; nothing checks either one for null.
 */
package com.netease.mcount.network;

public class StringParam implements NameValuePair {
    private final String name;
    private final String value;

    public StringParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
