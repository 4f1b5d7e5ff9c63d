/*
 * Unchecked, so request code can throw it without declaring it; getErrorInfo returns the message.
 */
package com.netease.mcount.upload;

/**
 * A failed call to an mcount server.
 */
public class ApiCallException extends RuntimeException {
    public ApiCallException() {
        super();
    }

    public ApiCallException(String message) {
        super(message);
    }

    public String getErrorInfo() {
        return getMessage();
    }
}
