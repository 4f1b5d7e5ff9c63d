/*
 * Answers every related-login call immediately on the caller's thread, with no network work.
 * checkGuide always succeeds with a fresh, default CheckGuideResp. The two change calls always
 * fail with code -1. The same UserConfig is handed out for the handler's whole lifetime.
 */
package com.netease.mobile.link;

import android.app.Activity;

import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UserConfig;

/**
 * Used when no account service is plugged in: related login is off, no guide is asked for, and
 * status changes and the covert-auth page are refused.
 */
public final class DefaultRelatedLoginHandler implements RelatedLoginHandler {
    /**
     * Created once and never replaced. GuidePage reads its guideText and falls back to a string
     * resource when that text is empty.
     */
    public final UserConfig config = new UserConfig();

    @Override
    public UserConfig getUserConfig() {
        return config;
    }

    @Override
    public void checkGuide(Activity activity, RelatedLoginCallback callback) {
        // The callback fires before checkGuide returns, so the caller must be ready for a
        // synchronous answer.
        callback.onSuccess(new CheckGuideResp());
    }

    @Override
    public void updateRelatedLoginStatus(boolean enabled, String scene, Activity activity, RelatedLoginCallback callback) {
        // None of the arguments are read. Both refusals use the same code and message.
        callback.onFailure(-1, "related login is not available");
    }

    @Override
    public void openMobileDisabledPage(String scene, RelatedLoginCallback callback) {
        callback.onFailure(-1, "related login is not available");
    }
}
