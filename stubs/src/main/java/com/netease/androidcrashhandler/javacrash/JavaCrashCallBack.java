package com.netease.androidcrashhandler.javacrash;

/** Stand-in for the crash kit's Java crash listener. */
public interface JavaCrashCallBack {
    void crashCallBack(Throwable e);
}
