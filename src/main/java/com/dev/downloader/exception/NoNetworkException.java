/*
 * Thrown by RangeInterceptor when the network, or required wifi, is missing, failing the call.
 */
package com.dev.downloader.exception;

import java.io.IOException;

public class NoNetworkException extends IOException {
    public NoNetworkException(String msg) {
        super(msg);
    }
}
