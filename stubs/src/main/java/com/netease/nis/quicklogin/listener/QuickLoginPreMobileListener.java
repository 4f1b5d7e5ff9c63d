package com.netease.nis.quicklogin.listener;

/** Stand-in for the quick-login SDK's number-prefetch listener. */
public abstract class QuickLoginPreMobileListener {
    public abstract void onGetMobileNumberSuccess(String token, String mobileNumber);

    public abstract void onGetMobileNumberError(String token, String msg);
}
