package com.netease.ntunisdk.xiaomiperformance;

public final class R {
}
