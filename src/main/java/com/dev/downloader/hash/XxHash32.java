/*
 * Streams bytes into a 32-bit xxHash taken from the factory passed in and formats the running
 * value as hex.
 */
package com.dev.downloader.hash;

import net.jpountz.xxhash.StreamingXXHash32;
import net.jpountz.xxhash.XXHashFactory;

public class XxHash32 extends XxHashingImpl {
    private final StreamingXXHash32 hash32;

    public XxHash32(XXHashFactory factory, int seed) {
        super(factory, seed);
        hash32 = this.factory.newStreamingHash32(seed);
    }

    @Override
    public String getResult() {
        // %08x prints the int as eight unsigned lowercase digits, zero-padded.
        return String.format("%08x", hash32.getValue());
    }

    @Override
    public void update(byte[] buffer, int offset, int len) {
        hash32.update(buffer, offset, len);
    }
}
