package com.huawei.agconnect.auth;

/** Stands in for the AGConnect sign-in answer. */
public class SignInResult {
    private final AGConnectUser user;

    SignInResult(AGConnectUser user) {
        this.user = user;
    }

    public AGConnectUser getUser() {
        return user;
    }
}
