/*
 * Decodes fixed-width symbols bit by bit through a RangeDecoder, walking a binary tree of adaptive
 * probabilities kept in a flat array where node m has children 2m and 2m+1. init must reset the
 * probabilities before decoding. decode reads the most significant bit first, while reverseDecode
 * reads the least significant bit first.
 */
package com.netease.environment.compress.lzma.rangecoder;

import java.io.IOException;

/**
 * 位树解码器
 */
public class BitTreeDecoder {

    short[] probs;

    int numBits;

    public BitTreeDecoder(int numBits) {
        this.numBits = numBits;
        // Index 0 is never touched, because every walk starts at root index 1.
        probs = new short[1 << numBits];
    }

    /**
     * Works like the instance reverseDecode, but on a caller-supplied array with every node index
     * offset by start.
     */
    public static int reverseDecode(short[] probs, int start, RangeDecoder rangeDecoder, int numBits)
            throws IOException {
        int m = 1;
        int symbol = 0;
        for (int bitIndex = 0; bitIndex < numBits; bitIndex++) {
            int bit = rangeDecoder.decodeBit(probs, start + m);
            m <<= 1;
            m += bit;
            symbol |= bit << bitIndex;
        }
        return symbol;
    }

    public int decode(RangeDecoder rangeDecoder) throws IOException {
        int m = 1;
        for (int bitIndex = numBits; bitIndex != 0; bitIndex--)
            m = (m << 1) + rangeDecoder.decodeBit(probs, m);
        // m ends in [2^numBits, 2^(numBits+1)), so removing the leading 1 leaves the symbol; for
        // example, numBits 3 and bits 1,0,1 give m 1→3→6→13, and the symbol is 13-8=5.
        return m - (1 << numBits);
    }

    public void init() {
        RangeDecoder.initProbs(probs);
    }

    public int reverseDecode(RangeDecoder rangeDecoder) throws IOException {
        int m = 1;
        int symbol = 0;
        for (int bitIndex = 0; bitIndex < numBits; bitIndex++) {
            int bit = rangeDecoder.decodeBit(probs, m);
            m <<= 1;
            m += bit;
            symbol |= bit << bitIndex;
        }
        return symbol;
    }

}
