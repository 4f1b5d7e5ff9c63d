/*
 * Item and job lifecycle events, from start and local check through progress, retries, errors and
 * low storage. GroupTask forwards them to the caller's adapter.
 */
package com.dev.downloader.callback;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;

public interface StateCallback {
    void onDownloadRetry(short retries);

    void onError(ItemTask task, ErrorState finishState);

    void onFinish(ItemTask task);

    void onJobStart();

    void onLocalCheck();

    void onNetworkLost();

    void onProgress();

    void onRequestStart();

    void onSpaceNotEnough();
}
