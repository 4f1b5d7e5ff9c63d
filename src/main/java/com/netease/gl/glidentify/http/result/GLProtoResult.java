/*
 * Holds the status of one server exchange: an integer code, a message and, for transport failures,
 * a GLCommError. It can be built from explicit values, from a failure, or from the reply JSON,
 * where it reads code and errmsg. isSuccess compares the code with 200. toString prefers the error
 * over the code/message pair.
 */
package com.netease.gl.glidentify.http.result;

import org.json.JSONObject;

public final class GLProtoResult {
    public static final int CODE_NETWORK = 400;
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TIMEOUT = 444;
    public static final int CODE_UNKNOWN = -1;

    private final int code;
    private final GLCommError commError;
    private final String message;

    // public

    public static final GLProtoResult SUCCESS = new GLProtoResult(CODE_SUCCESS, "");
    public static final GLProtoResult UNKNOWN = new GLProtoResult(CODE_UNKNOWN, "");

    public final int getCode() { return this.code; }
    public final GLCommError getCommError() { return this.commError; }
    public final String getMessage() { return this.message; }

    public final boolean isSuccess() { return (code == CODE_SUCCESS); }

    public GLProtoResult(int code, String msg) {
        this.commError = null;
        this.code = code;
        this.message = msg;
    }

    /**
     * Timeout becomes 444, network becomes 400 and any other reason becomes -1. commError must be
     * non-null, or getReason throws NullPointerException.
     */
    public GLProtoResult(GLCommError commError) {
        this.commError = commError;
        if (commError.getReason() == GLCommError.Reason.timeout) {
            this.code = 444;
        } else if (commError.getReason() == GLCommError.Reason.network) {
            this.code = 400;
        } else {
            this.code = -1;
        }
        this.message = "";
    }

    /**
     * A null object, which JsonOrgUtils returns for text it cannot parse, is recorded as an
     * unspecific failure with code -1.
     */
    public GLProtoResult(JSONObject data) {
        if (data == null) {
            this.commError = new GLCommError();
            this.code = -1;
            this.message = "";
        } else {
            // commError
            this.commError = null;
            // code
            if (data.has("code")) {
                // A code that is missing or not an integer stays -1, so the reply counts as
                // failed. For example, {"code":"x"} gives -1, while org.json coerces
                // {"code":"200"} to 200.
                int code = -1;
                try { code = data.getInt("code"); } catch (Exception e) { e.printStackTrace(); }
                this.code = code == -1 ? -1 : code;
            } else {
                this.code = -1;
            }
            // message
            if (data.has("errmsg")) {
                String msg = null;
                // A missing or unreadable errmsg becomes the empty string, so this constructor
                // never leaves the message null.
                try { msg = data.getString("errmsg"); } catch (Exception e) { e.printStackTrace(); }
                this.message = msg == null ? "" : msg;
            } else {
                this.message = "";
            }
        }
    }

    /**
     * True only when a GLCommError with reason network is attached. Parsed replies never carry
     * one, so a code of 400 sent by the server does not count here.
     */
    public boolean isNerWorkFail(){
        return getCommError() != null && getCommError().getReason()!=null && getCommError().getReason() == GLCommError.Reason.network;
    }

    @Override
    public String toString() {
        if (commError != null) {
            return commError.toString();
        } else {
            return "" + code + "/" + message;
        }
    }
}
