/*
 * Runs a bind-mobile update request asynchronously. On success it copies the masked bound mobile,
 * the history mobile and the update ticket from the response into the shared LinkSession account.
 */
package com.netease.mobile.link;

public final class BindMobileUpdateCall extends AsyncRequest<BindUpdateResponse> {
    public BindMobileUpdateCall(BindMobileUpdateRequest request, ResultCallback2<BindUpdateResponse> callback) {
        super(request, callback);
    }

    @Override
    public final Result<BindUpdateResponse> fetchResult() {
        return super.fetchResult();
    }

    @Override
    public final Result<BindUpdateResponse> applyResult(Result<BindUpdateResponse> resp) {
        // A failed result leaves the session untouched. On success, needUpdate is also cleared and
        // the session is marked as returning success. In both cases the same result object is
        // returned unchanged.
        if (resp.ok) {
            LinkSession.getInstance().account.linkMobile = resp.data.maskBoundMobileNum;
            LinkSession.getInstance().account.historyMobile = resp.data.uniqueHistoryMaskMobileNum;
            LinkSession.getInstance().account.needUpdate = false;
            LinkSession.getInstance().account.updateTicket = resp.data.updateTicket;
            LinkSession.getInstance().setReturnSuccess(true);
        }
        return resp;
    }
}
