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
     * Sends one request through the native HTTP client: the common and the request's own
     * parameters go into one body, the headers as two parallel lists. A missing reply or a
     * status other than 200 throws.
     */
    public static NativeResult send(int method, String url, HashMap<String, String> headers,
            HashMap<String, String> params, ArrayList<ParamItem> extraParams) throws ErrorCodeException {
        HashMap<String, String> body = new HashMap<>(params);
        for (ParamItem item : extraParams) {
            body.put(item.key, item.value);
        }
        ArrayList<String> keys = new ArrayList<>(headers.keySet());
        ArrayList<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(headers.get(key));
        }
        NativeResult result = a(method, url, body, keys, values);
        if (result == null) {
            throw new ErrorCodeException(-1);
        }
        if (result.code != 200) {
            throw new ErrorCodeException(result.code);
        }
        return result;
    }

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
