/*
 * Receives the outcome of one asynchronous request from a view model.
 */
package com.netease.gl.glidentify.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}
