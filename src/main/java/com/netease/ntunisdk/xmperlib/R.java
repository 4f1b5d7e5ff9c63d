package com.netease.ntunisdk.xmperlib;

public final class R {
    private R() {
    }
}
