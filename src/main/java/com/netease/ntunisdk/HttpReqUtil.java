/*
 * Declares a native HTTP request taking URL, method and body; its library loads in the static
 * block.
 */
package com.netease.ntunisdk;

import java.io.IOException;

class HttpReqUtil {
    private static final String TAG = "HttpReqUtil";

    static native String doHttpReq(String url, String method, String bodyStr) throws IOException;

    static {
        System.loadLibrary("androidmainruns");
    }
}
