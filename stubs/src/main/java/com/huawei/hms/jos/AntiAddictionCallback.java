package com.huawei.hms.jos;

/** Stands in for the JOS anti-addiction callback: HMS asks the game to exit. */
public interface AntiAddictionCallback {
    void onExit();
}
