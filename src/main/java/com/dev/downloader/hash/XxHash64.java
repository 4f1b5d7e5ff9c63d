/*
 * Streams bytes into a 64-bit xxHash taken from the supplied factory and formats the running value
 * as hex.
 */
package com.dev.downloader.hash;

import net.jpountz.xxhash.StreamingXXHash64;
import net.jpountz.xxhash.XXHashFactory;

public class XxHash64 extends XxHashingImpl {
    private final StreamingXXHash64 hash64;

    public XxHash64(XXHashFactory factory, int seed) {
        super(factory, seed);
        hash64 = this.factory.newStreamingHash64(seed);
    }

    @Override
    public String getResult() {
        // %016x gives sixteen unsigned lowercase digits, zero-padded.
        return String.format("%016x", hash64.getValue());
    }

    @Override
    public void update(byte[] buffer, int offset, int len) {
        hash64.update(buffer, offset, len);
    }
}
