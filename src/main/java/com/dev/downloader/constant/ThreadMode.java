/*
 * Four thread-use levels, declared from Low up to Performance.
 */
package com.dev.downloader.constant;

public enum ThreadMode {
    Low,
    Balance,
    Good,
    Performance
}
