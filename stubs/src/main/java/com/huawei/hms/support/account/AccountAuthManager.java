package com.huawei.hms.support.account;

import android.content.Context;

import com.huawei.hms.core.HmsCore;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.service.AccountAuthService;

/** Stands in for the HMS account manager. */
public class AccountAuthManager {
    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        HmsCore.context(context);
        return new AccountAuthService();
    }
}
