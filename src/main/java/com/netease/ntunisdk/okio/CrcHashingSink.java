/*
 * Forwards writes to a delegate sink while feeding the same bytes into a running CRC32, which
 * hexHash reports at any point.
 */
package com.netease.ntunisdk.okio;

import java.io.IOException;
import java.util.zip.CRC32;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/**
 * A sink that computes a CRC32 of what passes through it.
 */
public final class CrcHashingSink extends ForwardingSink {
    private final CRC32 crc32 = new CRC32();

    public CrcHashingSink(Sink sink) {
        super(sink);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // Reads from a clone so source still holds the bytes for the forwarding write below.
        byte[] bytes = source.clone().readByteArray(byteCount);
        crc32.update(bytes, 0, bytes.length);
        super.write(source, byteCount);
    }

    public String hexHash() {
        // Hex without leading zeros, e.g. a value of 0x0abc gives "abc".
        return Long.toHexString(crc32.getValue());
    }
}
