/*
 * Mutable outcome filled by one of two setters, each returning this so that calls chain.
 */
package com.netease.mobile.link;

/**
 * Outcome of a request: data when ok, otherwise an error code and message.
 */
public final class Result<T> {
    public boolean ok;
    public int code;
    public String message;
    public T data;

    /**
     * Leaves message untouched, so a result that is reused after an error keeps the old message.
     */
    public Result<T> setData(T data) {
        this.ok = true;
        this.code = 0;
        this.data = data;
        return this;
    }

    public Result<T> setError(int code, String message) {
        this.ok = false;
        this.code = code;
        this.message = message;
        return this;
    }
}
