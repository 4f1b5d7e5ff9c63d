/*
 * Typed AsyncRequest that sends an UpdateBoundGamesRequest and hands an UpdateResponse result to
 * the callback.
 */
package com.netease.mobile.link;

/**
 * Confirms the history phone's SMS code and moves the account's games over.
 */
public final class SmsVerifyTask extends AsyncRequest<UpdateResponse> {
    public SmsVerifyTask(UpdateBoundGamesRequest request, ResultCallback2<UpdateResponse> callback) {
        super(request, callback);
    }
}
