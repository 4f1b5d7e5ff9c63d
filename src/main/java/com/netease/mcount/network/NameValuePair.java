/*
 * A named string parameter, as sent in a request.
 */
package com.netease.mcount.network;

public interface NameValuePair {
    String getName();

    String getValue();
}
