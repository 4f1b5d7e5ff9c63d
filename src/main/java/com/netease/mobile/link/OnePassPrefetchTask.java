/*
 * Background request that asks the QuickLogin SDK for one-pass tokens and turns the answer into a
 * Result. fetchResult blocks its own thread on a BlockingResult that OnePassListener fills,
 * waiting at most 3000 ms.
 */
package com.netease.mobile.link;

import android.app.Activity;

import com.netease.nis.quicklogin.QuickLogin;

public final class OnePassPrefetchTask extends AsyncRequest<OnePassPrefetchTask.OnePassResult> {
    public final Activity activity;

    public OnePassPrefetchTask(final Activity activity, final ResultCallback2<OnePassResult> callback) {
        super(null, callback);
        this.activity = activity;
    }

    @Override
    public final Result<OnePassResult> fetchResult() {
        String appId = LinkSession.getInstance().ydBusinessId;
        QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), appId);

        BlockingResult<OnePassResult> blocking = new BlockingResult<>();
        try {
            quickLogin.onePass(new OnePassListener(blocking));
        } catch (final Exception e) {
            // If onePass throws, null is stored at once, so the await below returns immediately
            // with an error.
            blocking.setResult(null);
        }
        // The timeout is set after onePass is called. If the listener has already answered, state
        // is no longer 0 and await skips waiting.
        blocking.timeoutMs = 3000;
        blocking.await();

        OnePassResult result = blocking.value;
        // A null value, from a timeout or any unanswered case, maps to error code 404 with an
        // empty message.
        return (result == null) ?
                new Result<OnePassResult>().setError(404, "") :
                new Result<OnePassResult>().setData(result);
    }

    public static final class OnePassResult {
        public final String token;
        public final String accessToken;

        public OnePassResult(final String token, final String accessToken) {
            this.token = token;
            this.accessToken = accessToken;
        }
    }

}
