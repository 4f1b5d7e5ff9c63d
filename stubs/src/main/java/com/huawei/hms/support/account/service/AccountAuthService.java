package com.huawei.hms.support.account.service;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.core.HmsCore;
import com.huawei.hms.support.account.result.AuthAccount;

/** Stands in for the HMS account service: silent sign-in succeeds only when an account is already signed in on the phone. */
public class AccountAuthService {
    public Task<AuthAccount> silentSignIn() {
        if (HmsCore.uid() == null) {
            return Task.fromException(HmsCore.error(2002, "sign in required"));
        }
        return Task.fromResult(new AuthAccount(HmsCore.uid(), HmsCore.displayName()));
    }
}
