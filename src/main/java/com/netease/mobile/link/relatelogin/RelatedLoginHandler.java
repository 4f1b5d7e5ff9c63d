/*
 * Interface to the account service; each asynchronous call answers through a RelatedLoginCallback,
 * and what onSuccess carries depends on the call.
 */
package com.netease.mobile.link.relatelogin;

import android.app.Activity;

/**
 * The account service behind related login (signing in with the linked phone).
 */
public interface RelatedLoginHandler {
    UserConfig getUserConfig();

    /** answers a CheckGuideResp through onSuccess */
    void checkGuide(Activity activity, RelatedLoginCallback callback);

    /**
     * enabled is the related-login state asked for in the given scene.
     */
    void updateRelatedLoginStatus(boolean enabled, String scene, Activity activity, RelatedLoginCallback callback);

    /** answers the covert-auth token (a String) through onSuccess */
    void openMobileDisabledPage(String scene, RelatedLoginCallback callback);
}
