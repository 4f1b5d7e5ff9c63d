package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

import java.util.UUID;

/** Stands in for AGConnect auth: plain anonymous sign-in. */
public class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();
    private AGConnectUser current;

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    public AGConnectUser getCurrentUser() {
        return current;
    }

    public Task<SignInResult> signInAnonymously() {
        current = new AGConnectUser(UUID.randomUUID().toString().replace("-", ""));
        return Task.fromResult(new SignInResult(current));
    }

    public void signOut() {
        current = null;
    }
}
