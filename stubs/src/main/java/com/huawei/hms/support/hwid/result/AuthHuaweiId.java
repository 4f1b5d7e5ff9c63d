package com.huawei.hms.support.hwid.result;

/** Stands in for the signed-in HUAWEI ID. */
public class AuthHuaweiId {
    private final String uid;
    private final String accessToken;

    public AuthHuaweiId(String uid, String accessToken) {
        this.uid = uid;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
