/*
 * Runs two requests one after the other inside a single fetchResult and merges their answers. If
 * either request fails, the task returns that request's code and message, and the session is left
 * exactly as it was. Only when both succeed are the config and the binding fields written into the
 * session and account. Finally, both answers are returned together as a GuideResult.
 */
package com.netease.mobile.link;

/**
 * The first task of a flow: the config call, then query_v2 for the account's binding, both
 * copied into the session before the result goes to the flow's callback.
 */
public final class FlowTask extends AsyncRequest<GuideResult> {
    public final PageType type;

    public FlowTask(PageType type, ResultCallback2<GuideResult> callback) {
        // There is no request object of its own; fetchResult is overridden to drive the two nested
        // requests directly.
        super(null, callback);
        this.type = type;
    }

    @Override
    public Result<GuideResult> fetchResult() {
        LinkSession session = LinkSession.getInstance();
        String hash = session.getDataStore().getValue("country_codes_hash_key");
        // The stored country-code hash goes with the config request. The nested requests have no
        // callback because their results are read here synchronously.
        Result<ConfigResponse> config = new AsyncRequest<ConfigResponse>(new MobileConfigRequest(hash), null).fetchResult();
        if (!config.ok) {
            return new Result<GuideResult>().setError(config.code, config.message);
        }
        ApiConfig account = session.account;
        // The query is scoped to this flow's server scene; for example, PageType.Link sends
        // "link".
        Result<QueryBindResult> query = new AsyncRequest<QueryBindResult>(
                new QueryBindRequest(account.getIdentity(), type.scene), null).fetchResult();
        if (!query.ok) {
            return new Result<GuideResult>().setError(query.code, query.message);
        }
        // Session writes begin only here, after both checks have passed.
        session.state = config.data;
        QueryBindResult bind = query.data;
        account.token = bind.token;
        account.linkMobile = bind.maskBoundMobileNum;
        account.historyMobile = bind.maskHistoryMobileNum;
        account.loginType = bind.loginType;
        // Only the server value 1 means true; 0 or any other value means false.
        account.needReverify = bind.needReverifyBoundMobile == 1;
        account.bindStatus = bind.userBindStatus;
        GuideResult result = new GuideResult();
        result.config = config.data;
        result.query = bind;
        return new Result<GuideResult>().setData(result);
    }
}
