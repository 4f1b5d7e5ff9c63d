/*
 * Success with an untyped payload, or failure with a code and message.
 */
package com.netease.mobile.link.relatelogin;

public interface RelatedLoginCallback {
    void onSuccess(Object data);

    void onFailure(int code, String message);
}
