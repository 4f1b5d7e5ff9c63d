/*
 * Carries a numeric failure code and its text. getMessage prefixes both, so code 2 with "x" reads
 * "Error Code: 2 x", while getMsg returns just "x".
 */
package com.netease.ntunisdk.core.network;

/**
 * A failed request. Codes: 1 unsupported encoding, 2 server error, 3 server read error, 4 client
 * protocol error, 5 method not allowed, 6 no peer certificate, 9 illegal parameters.
 */
public class UrlException extends Exception {
    private final int code;
    private final String msg;

    public UrlException(int code, String msg) {
        super("Error Code: " + code + " " + msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
