/*
 * Handles an OkHttp response, possibly reading it with IO, and returns a boolean outcome.
 */
package com.dev.downloader.callback;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

public interface ResponseIoCallback {
    boolean onResponse(Call call, Response response) throws IOException;
}
