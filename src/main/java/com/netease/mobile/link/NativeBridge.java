package com.netease.mobile.link;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java与Native函数的代理。
 */
public final class NativeBridge {

    static {
        // Loads the native library before any native method in this class can be called. Otherwise
        // those calls throw UnsatisfiedLinkError.
        System.loadLibrary("androidmainruns");
    }

    public static native NativeResult a(
            int method,
            String url,
            HashMap body,
            ArrayList extraHeaders, ArrayList extraHeaderValues);

    /**
     * native层返回的结果
     */
    public static final class NativeResult {
        public int code;
        public byte[] data;
        public HashMap<String, String> headers;

        public NativeResult() {}
    }

    public static final class ErrorCodeException extends Exception {

        public ErrorCodeException(int code) {
            // The code goes into the message, so code 404 gives "Error Code: 404".
            super("Error Code: " + code);
        }
    }
}
