package com.netease.androidcrashhandler.callback;

/** Stand-in for the crash kit's event listener (upload done or failed). */
public interface NTEventOccurCallBack {
    void onNTEventOccurCallBack(int eventType, String eventMsg);
}
