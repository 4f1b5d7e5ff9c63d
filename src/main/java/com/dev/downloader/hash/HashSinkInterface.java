/*
 * Supplies an okio Sink for streamed data and a string result for it.
 */
package com.dev.downloader.hash;

import okio.Sink;

public interface HashSinkInterface {
    String getResult();

    Sink getSink();
}
