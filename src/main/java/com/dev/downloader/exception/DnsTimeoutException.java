/*
 * Lookup timeout error; as an UnknownHostException, any handler for failed lookups also catches
 * it.
 */
package com.dev.downloader.exception;

import java.net.UnknownHostException;

public class DnsTimeoutException extends UnknownHostException {
    public DnsTimeoutException(String msg) {
        super(msg);
    }
}
