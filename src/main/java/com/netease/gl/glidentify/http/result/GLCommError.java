/*
 * Classifies a communication failure by Reason and keeps the underlying Throwable, if there is
 * one, in its own field rather than as the Exception cause. GLProtoResult maps the reason to a
 * status code.
 */
package com.netease.gl.glidentify.http.result;

public class GLCommError extends Exception {

    private Throwable throwable;
    private final Reason reason;

    /**
     * GLProtoResult gives timeout and network their own codes; every other reason becomes -1
     * there.
     */
    public static enum Reason {
        unspecific,
        network,
        timeout,
        http,
        json
    }

    public GLCommError() {
        this(Reason.unspecific, null);
    }
    public GLCommError(Reason reason, Throwable throwable) {
        this.reason = reason;
        this.throwable = throwable;
    }

    public final Reason getReason() { return reason; }
    public Throwable getThrowable() { return this.throwable; }

    public static GLCommError http_not_ok(int code) {
        return new GLCommError(Reason.http, null);
    }

    public static GLCommError json_malformed(Throwable e) {
        return new GLCommError(Reason.json, e);
    }

    public static GLCommError json_root_not_object() {
        return new GLCommError(Reason.json, null);
    }

    public static GLCommError network(Throwable e) {
        return new GLCommError(Reason.network, e);
    }

    public static GLCommError timeout(Throwable e) {
        return new GLCommError(Reason.timeout, e);
    }

    public static GLCommError unspecific() {
        return new GLCommError(Reason.unspecific, null);
    }

    public static GLCommError unspecific(Throwable e) {
        return new GLCommError(Reason.unspecific, e);
    }
}
