package com.huawei.hms.support.account.result;

/** Stands in for the HMS signed-in account. */
public class AuthAccount {
    private final String uid;
    private final String displayName;

    public AuthAccount(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
