/*
 * Holds a numeric failure code and its message, both fixed at construction.
 */
package com.netease.ntunisdk.core.model;

/**
 * An API failure: code and message.
 */
public class ApiError {
    public final int code;
    public final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
