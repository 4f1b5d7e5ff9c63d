package com.netease.androidcrashhandler.callback;

/** Stand-in for the crash kit's hook run before pending reports are uploaded. */
public interface IPrePostCallBack {
    void prePostHandle();
}
