/*
 * Receives a Result whose ok flag tells data apart from an error.
 */
package com.netease.mobile.link;

public interface ResultCallback2<T> {
    void onResult(Result<T> result);
}
