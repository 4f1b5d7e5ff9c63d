package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.core.HmsCore;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

/** Stands in for the HUAWEI ID manager: the sign-in screen's answer signs the account in; no answer means cancelled. */
public class HuaweiIdAuthManager {
    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        HmsCore.context(context);
        return new HuaweiIdAuthService(params);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String uid = data == null ? null : data.getStringExtra(HmsCore.EXTRA_UID);
        if (uid == null) {
            return Task.fromException(HmsCore.error(2012, "sign in cancelled"));
        }
        HmsCore.signIn(uid, data.getStringExtra(HmsCore.EXTRA_NAME));
        return Task.fromResult(new AuthHuaweiId(uid, HmsCore.accessToken()));
    }
}
