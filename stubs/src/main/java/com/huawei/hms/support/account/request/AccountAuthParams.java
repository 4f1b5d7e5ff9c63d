package com.huawei.hms.support.account.request;

/** Stands in for the HMS account sign-in parameters (what the sign-in asks for). */
public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams(false);
    private final boolean idOnly;

    AccountAuthParams(boolean idOnly) {
        this.idOnly = idOnly;
    }

    public boolean isIdOnly() {
        return idOnly;
    }
}
