package com.netease.cc.screen_record.codec;

import org.json.JSONObject;

/** Stand-in for the CC screen recorder's listener (the GL screen-recording pipeline is not rebuilt). */
public interface IRecordCallback {
    void onEvent(int error, JSONObject extra);

    void onStart();

    void onStop();

    void onError(int error, String msg);
}
