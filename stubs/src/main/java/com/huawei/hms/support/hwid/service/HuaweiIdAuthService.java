package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.core.HmsCore;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/** Stands in for the HUAWEI ID service: the sign-in screen's intent, silent sign-in and sign-out. */
public class HuaweiIdAuthService {
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public Intent getSignInIntent() {
        return HmsCore.signInIntent();
    }

    public Task<AuthHuaweiId> silentSignIn() {
        if (HmsCore.uid() == null) {
            return Task.fromException(HmsCore.error(2002, "sign in required"));
        }
        return Task.fromResult(new AuthHuaweiId(HmsCore.uid(), params.hasAccessToken() ? HmsCore.accessToken() : null));
    }

    public Task<Void> signOut() {
        HmsCore.signOut();
        return Task.fromResult(null);
    }
}
