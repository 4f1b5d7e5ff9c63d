package com.netease.ntunisdk.honorperformance;

public final class R {
    private R() {
    }
}
