package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

/** Stands in for the AGConnect user (anonymous until linked to a games player). */
public class AGConnectUser {
    private final String uid;
    String linkedPlayer;

    AGConnectUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<SignInResult> link(AGConnectAuthCredential credential) {
        linkedPlayer = credential.playerId;
        return Task.fromResult(new SignInResult(this));
    }
}
