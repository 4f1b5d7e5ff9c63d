package com.netease.cloud.nos.android.core;

/**
 * Stand-in for the object-storage client's upload outcome: HTTP code, response body and the
 * caller's file parameter.
 */
public class CallRet {
    private final Object fileParam;
    private final int httpCode;
    private final String response;

    public CallRet(Object fileParam, int httpCode, String response) {
        this.fileParam = fileParam;
        this.httpCode = httpCode;
        this.response = response;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }

    public Object getFileParam() {
        return fileParam;
    }
}
