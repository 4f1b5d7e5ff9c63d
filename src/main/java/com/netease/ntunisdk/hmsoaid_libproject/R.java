package com.netease.ntunisdk.hmsoaid_libproject;

public final class R {
}
