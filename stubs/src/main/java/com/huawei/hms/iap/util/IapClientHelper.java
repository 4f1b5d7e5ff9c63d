package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.core.HmsCore;
import com.huawei.hms.iap.IapClient;

/** Stands in for the IAP result reader: the sign-in screen's answer signs the account in (0); the cashier answers as its parsed result; no answer fails (1). */
public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        if (data == null) {
            return 1;
        }
        String uid = data.getStringExtra(HmsCore.EXTRA_UID);
        if (uid != null) {
            HmsCore.signIn(uid, data.getStringExtra(HmsCore.EXTRA_NAME));
            return 0;
        }
        if (!IapClient.ACTION_CASHIER.equals(data.getAction())) {
            return 1;
        }
        return IapClient.prefs().getBoolean("paid", false) ? 0 : 60000;
    }

    public static String parseRespMessageFromIntent(Intent data) {
        return parseRespCodeFromIntent(data) == 0 ? "success" : "failed";
    }
}
