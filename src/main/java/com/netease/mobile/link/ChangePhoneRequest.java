/*
 * Pairs a CheckBoundMobileRequest for the typed number with the caller's callback through the
 * AsyncRequest base.
 */
package com.netease.mobile.link;

/**
 * Checks that the typed number is the phone bound to the account.
 */
public final class ChangePhoneRequest extends AsyncRequest<UpdateResponse> {
    public ChangePhoneRequest(ApiConfig.AccountIdentity identity, String scene, String phone,
            ResultCallback2<UpdateResponse> callback) {
        super(new CheckBoundMobileRequest(identity, scene, phone), callback);
    }
}
