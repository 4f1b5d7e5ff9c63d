/*
 * Passes writes through to a delegate while hashing them with a streaming xxHash. Exactly one of
 * the 32-bit and 64-bit hashers exists, chosen by the factory method used.
 */
package com.netease.ntunisdk.okio;

import java.io.IOException;

import net.jpountz.xxhash.StreamingXXHash32;
import net.jpountz.xxhash.StreamingXXHash64;
import net.jpountz.xxhash.XXHashFactory;
import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/**
 * A sink that computes an xxHash (32 or 64 bit, seed 0) of what passes through it.
 */
public final class XxHashingSink extends ForwardingSink {
    private final StreamingXXHash32 hash32;
    private final StreamingXXHash64 hash64;

    /**
     * Private so only xx32 and xx64 create it; the unused field stays null, and write and hexHash
     * choose the hasher by testing hash64.
     */
    private XxHashingSink(Sink sink, boolean bits64) {
        super(sink);
        // fastestInstance selects the quickest implementation the library can load on this device.
        XXHashFactory factory = XXHashFactory.fastestInstance();
        hash32 = bits64 ? null : factory.newStreamingHash32(0);
        hash64 = bits64 ? factory.newStreamingHash64(0) : null;
    }

    public static XxHashingSink xx32(Sink sink) {
        return new XxHashingSink(sink, false);
    }

    public static XxHashingSink xx64(Sink sink) {
        return new XxHashingSink(sink, true);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // The read comes from a clone, so source keeps its bytes for the forwarding write.
        byte[] bytes = source.clone().readByteArray(byteCount);
        if (hash64 != null) {
            hash64.update(bytes, 0, bytes.length);
        } else {
            hash32.update(bytes, 0, bytes.length);
        }
        super.write(source, byteCount);
    }

    public String hexHash() {
        // Zero-padded to full width, 8 or 16 hex digits; e.g. a 32-bit value of 0xabc prints
        // "00000abc", and negative values print as their two's-complement bits.
        return hash64 != null ? String.format("%016x", hash64.getValue()) : String.format("%08x", hash32.getValue());
    }
}
