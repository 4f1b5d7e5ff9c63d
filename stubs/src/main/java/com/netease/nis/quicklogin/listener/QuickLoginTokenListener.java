package com.netease.nis.quicklogin.listener;

/** Stand-in for the quick-login SDK's one-pass token listener. */
public abstract class QuickLoginTokenListener {
    public abstract void onGetTokenSuccess(String token, String accessCode);

    public abstract void onGetTokenError(String token, String msg);
}
