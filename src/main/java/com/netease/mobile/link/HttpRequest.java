/*
 * Wraps a SendSmsRequest, built from the identity, scene, phone and the two type codes, in an
 * AsyncRequest whose UpdateResponse reaches callback.
 */
package com.netease.mobile.link;

/**
 * Asks the server to send an SMS code to a phone.
 */
public final class HttpRequest extends AsyncRequest<UpdateResponse> {
    public HttpRequest(ApiConfig.AccountIdentity identity, String scene, String phone, int sendType, int useType,
            ResultCallback2<UpdateResponse> callback) {
        super(new SendSmsRequest(identity, scene, phone, sendType, useType), callback);
    }
}
