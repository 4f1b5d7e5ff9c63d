package com.huawei.hms.support.api.entity.auth;

/** Stands in for an HMS authorization scope (a URI naming what the app may read). */
public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
