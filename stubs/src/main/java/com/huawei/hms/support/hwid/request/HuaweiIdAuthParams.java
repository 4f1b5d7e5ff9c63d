package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the HUAWEI ID sign-in parameters. */
public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams(new ArrayList<>(), false);
    private final List<Scope> scopes;
    private final boolean accessToken;

    HuaweiIdAuthParams(List<Scope> scopes, boolean accessToken) {
        this.scopes = scopes;
        this.accessToken = accessToken;
    }

    public List<Scope> getScopeList() {
        return scopes;
    }

    public boolean hasAccessToken() {
        return accessToken;
    }
}
