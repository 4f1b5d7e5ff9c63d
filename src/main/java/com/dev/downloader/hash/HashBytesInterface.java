/*
 * Computes a hash string over a complete byte array in one call.
 */
package com.dev.downloader.hash;

public interface HashBytesInterface {
    String getResult(byte[] content);
}
