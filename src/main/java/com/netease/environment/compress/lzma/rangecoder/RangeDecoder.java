/*
 * Binary range decoder: code holds the position inside range, read from the input stream, and both
 * are shifted up by one byte whenever range drops below 2^24. setInputStream and then init must be
 * called before any bit is decoded. decodeBit adapts 11-bit probabilities, which initProbs resets
 * to the midpoint 1024.
 */
package com.netease.environment.compress.lzma.rangecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * 区间解码器
 */
public class RangeDecoder {
    private final static int kTopMask = ~((1 << 24) - 1);
    int range;
    int code;
    InputStream inputStream;

    public static void initProbs(short[] probs) {
        for (int i = 0; i < probs.length; i++) {
            probs[i] = (short) 1024;
        }
    }

    public final int decodeDirectBits(int numDirectBits) throws IOException {
        int result = 0;
        for (int i = numDirectBits; i != 0; i--) {
            range >>>= 1;
            // t is 1 when code - range is negative, which yields bit 0; otherwise range is
            // subtracted from code and the bit is 1, all without a branch.
            int t = (code - range) >>> 31;
            code -= range & (t - 1);
            result = (result << 1) | (1 - t);

            if ((range & kTopMask) == 0) {
                code = (code << 8) | inputStream.read();
                range <<= 8;
            }
        }
        return result;
    }

    public int decodeBit(short[] probs, int index) throws IOException {
        int prob = probs[index];
        int newBound = (range >>> 11) * prob;
        // XOR with the sign bit turns Java's signed comparison into an unsigned one, since code
        // and newBound can exceed 2^31.
        if ((code ^ 0x80000000) < (newBound ^ 0x80000000)) {
            range = newBound;
            // Moves prob 1/32 of the way toward 2048 so zeros grow likelier; for example, 1024
            // becomes 1024+(1024>>>5)=1056, and the 1-branch below shrinks it toward 0 instead.
            probs[index] = (short) (prob + ((2048 - prob) >>> 5));
            if ((range & kTopMask) == 0) {
                code = (code << 8) | inputStream.read();
                range <<= 8;
            }
            return 0;
        } else {
            range -= newBound;
            code -= newBound;
            probs[index] = (short) (prob - (prob >>> 5));
            if ((range & RangeDecoder.kTopMask) == 0) {
                code = (code << 8) | inputStream.read();
                range <<= 8;
            }
            return 1;
        }
    }

    public final void init() throws IOException {
        code = 0;
        // -1 is 0xFFFFFFFF, the full unsigned range; of the five bytes read, the first is shifted
        // out of the 32-bit code.
        range = -1;
        for (int i = 0; i < 5; i++)
            code = (code << 8) | inputStream.read();
    }

    public final void setInputStream(InputStream inStream) {
        inputStream = inStream;
    }

    public final void releaseInputStream() {
        inputStream = null;
    }
}
