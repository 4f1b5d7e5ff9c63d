/*
 * A key and value pair handed straight to ParamItem, used as a request parameter.
 */
package com.netease.mobile.link;

public final class RequestParam extends ParamItem {
    public RequestParam(String key, String value) {
        super(key, value);
    }
}
