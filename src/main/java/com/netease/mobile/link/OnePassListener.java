/*
 * Turns the quick-login token callbacks into the BlockingResult: success stores both strings as a
 * OnePassResult, and an error stores null.
 */
package com.netease.mobile.link;

import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * Hands the one-pass tokens, or null on an error, to the waiting task.
 */
public final class OnePassListener extends QuickLoginTokenListener {
    public final BlockingResult<OnePassPrefetchTask.OnePassResult> result;

    public OnePassListener(BlockingResult<OnePassPrefetchTask.OnePassResult> result) {
        this.result = result;
    }

    @Override
    public void onGetTokenSuccess(String token, String accessCode) {
        Logger2.debug("MobileLink", "onePass: onGetTokenSuccess");
        // The token and access code are kept together in one result object.
        result.setResult(new OnePassPrefetchTask.OnePassResult(token, accessCode));
    }

    @Override
    public void onGetTokenError(String token, String msg) {
        Logger2.debug("MobileLink", "onePass: onGetTokenError: " + msg);
        // The error path also sets a result, so either outcome fills the BlockingResult. The
        // message is only logged.
        result.setResult(null);
    }
}
