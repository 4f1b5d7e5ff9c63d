package com.huawei.hms.support.account.request;

/** Stands in for the HMS account sign-in parameter builder. */
public class AccountAuthParamsHelper {
    private boolean idOnly;

    public AccountAuthParamsHelper setId() {
        idOnly = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idOnly);
    }
}
