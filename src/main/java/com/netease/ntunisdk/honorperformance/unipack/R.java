package com.netease.ntunisdk.honorperformance.unipack;

public final class R {
    private R() {}
}
