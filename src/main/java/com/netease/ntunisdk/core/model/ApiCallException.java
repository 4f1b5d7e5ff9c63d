/*
 * Wraps an ApiError in an unchecked exception whose message is the code then the text, e.g. "404
 * not found", or null when there is no error. ApiNetworkException lets a catch block pick out
 * network failures by type.
 */
package com.netease.ntunisdk.core.model;

/**
 * Raised by Request.fetch when a call fails; carries the ApiError.
 */
public class ApiCallException extends RuntimeException {
    public final ApiError error;

    public ApiCallException(ApiError error) {
        super(error != null ? error.code + " " + error.message : null);
        this.error = error;
    }

    public static class ApiNetworkException extends ApiCallException {
        public ApiNetworkException(ApiError error) {
            super(error);
        }
    }
}
