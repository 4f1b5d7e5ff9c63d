/*
 * An immutable key and value pair for one request parameter.
 */
package com.netease.mobile.link;

/**
 * One request parameter.
 */
public class ParamItem {
    public final String key;
    public final String value;

    public ParamItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
