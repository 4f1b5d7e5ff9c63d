/*
 * Incremental hash: feed byte ranges with update, then read the string result.
 */
package com.dev.downloader.hash;

public interface XxHashingInterface {
    void update(byte[] buffer, int offset, int len);

    String getResult();
}
