/*
 * Decodes a complete GIF from an InputStream into one flat ARGB int array that holds every frame's
 * full canvas back to back, then hands out frames as Bitmaps together with their delays. read must
 * be called first. It parses the header and palettes and walks the block stream. For each image it
 * runs the LZW decoder decodeBitmapData into the shared index buffer mPixels, and setPixels then
 * maps that buffer through a palette into the frame's slot of mFrames. Each new slot starts as a
 * copy of the previous composited canvas, so frames build on each other. getFrame, getDelay and
 * getFrameCount only read the offsets, delays and pixels that read stored.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Arrays;

public class GifDecoder {

    public int width; // full image width
    public int height; // full image height
    private boolean mIsTransparent; // use transparent color
    /**
     * Set only at the end of read and 0 before it, so every index check rejects all indexes until
     * a stream has been read.
     */
    private int mFrameCount;
    /**
     * Start index in mFrames of each frame's canvas. ensureFrameCapacity grows it together with
     * mDelayTimes so the two always have the same length.
     */
    private int[] mFrameOffsets;
    private int[] mColorTable; // RGB palette
    private int[] mPixels; // current frame pixels
    /**
     * Holds frameCount * width * height pixels and grows by one canvas per decoded image.
     */
    private int[] mFrames; // decoded frames, one after another
    private boolean mInterlaced;
    /**
     * LZW string table: a code stands for the string of mPrefix[code] followed by the single index
     * mSuffix[code]. Codes below the clear code are roots of length one.
     */
    private byte[] mSuffix;
    private int[] mPrefix;

    /**
     * 256 bytes is enough because a data sub-block's length byte is at most 255.
     */
    private byte[] mBlock = new byte[256];
    /**
     * Raw delay values from the graphic control extension, in hundredths of a second, indexed by
     * frame. A frame with no such extension keeps 0.
     */
    private int[] mDelayTimes;
    /**
     * Becomes -1 if the stream ends before this byte.
     */
    private int mBackgroundColorIndex;

    /**
     * During read this is the frame being composited, which setPixels uses when it records the
     * offset and delay. read leaves it at -1, and getFrame and setCurrentFrameIndex change it
     * afterwards.
     */
    private int mCurrentFrameIndex;
    // Constants

    private static final int MAX_STACK_SIZE = 4096;
    /**
     * Sized one past the table limit because a string can be up to 4096 entries deep, and the
     * not-yet-defined-code case pushes one extra pixel.
     */
    private byte[] mPixelStack; // LZW decoder working array

    /**
     * Reads one image's LZW data (the minimum code size byte, then data sub-blocks) and fills
     * mPixels with palette indices, zeroing whatever the data does not reach. Bits are consumed
     * least significant first from a rolling buffer. Each decoded string is pushed onto
     * mPixelStack in reverse and popped one pixel per loop pass.
     */
    private void decodeBitmapData(InputStream stream) {
        // Variables
        int clearCode; // clear code
        int endOfInformation; // ending code
        int indexStackPointer = 0; // top of the pixel stack
        int bitsInBuffer = 0; // number of bits loaded into currentByte
        int blockIndex = 0; // next byte to read in mBlock
        int pixelIndex = 0;
        int bitsPerCode; // current size of LZW code in bits
        int sizeOfLzwBlock = 0; // block size
        int previousCode = -1;
        int codeMask; // current  AND mask for LZW code
        int nextCode;
        int temp_code;
        int stackTop;
        int currentByte = 0;
        int firstPixel = 0; // first pixel of the last string
        boolean blocksEnded = false; // the block terminator was read
        // Initialize GIF data stream decoder.
        int dataSize = readByte(stream);

        // With dataSize 2 the clear code is 4, the end code is 5, the first free code is 6, and
        // codes start 3 bits wide with mask 7.
        clearCode = 1 << dataSize;
        endOfInformation = clearCode + 1;
        nextCode = clearCode + 2;
        bitsPerCode = dataSize + 1;
        codeMask = (1 << bitsPerCode) - 1;
        // Root entries: code i decodes to palette index i.
        for (int i = 0; i < clearCode; i++) {
            mSuffix[i] = (byte) i;
        }

        // Decode GIF pixel stream.
        while (pixelIndex < mPixels.length) {

            // Pending pixels of the last decoded string are drained before any new code is read.
            // The stack gives them back in output order because they were pushed last pixel first.
            if (indexStackPointer != 0) {
                mPixels[pixelIndex++] = mPixelStack[--indexStackPointer] & 0xFF;
                continue;
            }

            // Load the next byte from the byte array.
            if (bitsInBuffer < bitsPerCode) {
                // Load more in buffer
                if (sizeOfLzwBlock == 0) {
                    // A new sub-block is fetched only after the previous one is used up. A zero
                    // length (the terminator) or the end of the stream ends decoding and records
                    // that no terminator is left to skip.
                    sizeOfLzwBlock = readBlock(stream);
                    blockIndex = 0;
                    if (sizeOfLzwBlock <= 0) {
                        blocksEnded = true;
                        break;
                    }
                }

                int byteVal = mBlock[blockIndex++] & 0xFF;
                sizeOfLzwBlock--;
                // New bytes are placed above the bits already buffered. For example, 3 leftover
                // bits plus one byte give 11 bits, which is enough for any code up to 11 bits
                // wide.
                currentByte |= byteVal << bitsInBuffer;
                bitsInBuffer += 8;
                continue;
            }
            // The low bitsPerCode bits form the next code. The shift drops them so the following
            // code again starts at bit 0.
            temp_code = currentByte & codeMask;
            currentByte >>= bitsPerCode;
            bitsInBuffer -= bitsPerCode;

            // A clear code restores the starting code width and table size. Setting previousCode
            // to -1 makes the next code be emitted directly without adding a table entry.
            if (temp_code == clearCode) {
                // Reset decoder.
                bitsPerCode = dataSize + 1;
                codeMask = (1 << bitsPerCode) - 1;
                nextCode = clearCode + 2;
                previousCode = -1;
                continue;
            }

            if (temp_code == endOfInformation) {
                break;
            }

            // The first code after a start or a clear is a root, so it is written as a single
            // pixel and nothing is added to the table.
            if (previousCode == -1) {
                mPixels[pixelIndex++] = mSuffix[temp_code] & 0xFF;
                previousCode = temp_code;
                firstPixel = temp_code;
                continue;
            }

            // Translate the LZW code
            int code = temp_code;
            stackTop = 0;
            // The code is the one about to be defined, so its string is the previous string
            // followed by that string's first pixel. Pushing firstPixel first makes it come out
            // last.
            if (code >= nextCode) {
                // not in the table yet: the previous string and its first pixel
                mPixelStack[stackTop++] = (byte) firstPixel;
                code = previousCode;
            }

            // Follows the prefix chain and pushes each suffix until a root code is reached.
            while (code >= clearCode) {
                mPixelStack[stackTop++] = mSuffix[code];
                code = mPrefix[code];
            }
            // The root becomes firstPixel. It is needed both for the new table entry and for the
            // not-yet-defined case on the next code.
            firstPixel = mSuffix[code] & 0xFF;
            mPixelStack[stackTop++] = (byte) firstPixel;
            indexStackPointer = stackTop;

            // Add a new string to the string table,
            if (nextCode < MAX_STACK_SIZE) {
                mPrefix[nextCode] = previousCode;
                mSuffix[nextCode] = (byte) firstPixel;
                nextCode++;

                // The width grows when the next code no longer fits. At 3 bits, when nextCode
                // reaches 8 the mask 7 gives 0, so codes become 4 bits with mask 15. Growth stops
                // at 12 bits.
                if ((nextCode & codeMask) == 0 && nextCode < MAX_STACK_SIZE) {
                    bitsPerCode++;
                    codeMask = (1 << bitsPerCode) - 1;
                }
            }
            previousCode = temp_code;
        }
        // the rest of the data sub-blocks and their terminator
        if (!blocksEnded) {
            // Ending on the end code or on a full buffer leaves the remaining sub-blocks and their
            // terminator in the stream. Skipping them lets the caller read the next block byte.
            skipBlock(stream);
        }

        // Clear missing pixels
        for (int i = pixelIndex; i < mPixels.length; i++) {
            mPixels[i] = 0;
        }
    }

    /**
     * Wraps InputStream.read and turns any exception into -1, so I/O errors look the same as end
     * of stream. It may return fewer bytes than requested.
     */
    private static int read(InputStream stream, byte[] data, int offset, int blockSize) {
        int bytesNumRead = -1;
        try {
            bytesNumRead = stream.read(data, offset, blockSize);
        } catch (Exception ex) {
        }
        return bytesNumRead;
    }

    /**
     * Reads one length-prefixed sub-block into mBlock. It returns the number of bytes actually
     * read, which is below the declared length if the stream ends early. It returns 0 for a
     * terminator and -1 at end of stream.
     */
    private int readBlock(InputStream stream) {
        int blockSize = readByte(stream);
        if (blockSize <= 0) {
            return blockSize;
        }
        int bytesNum = 0;
        while (bytesNum < blockSize) {
            int bytesNumRead = read(stream, mBlock, bytesNum, blockSize
                    - bytesNum);
            if (bytesNumRead == -1) {
                break;
            }
            bytesNum += bytesNumRead;
        }
        return bytesNum;
    }

    /**
     * Returns 0..255, or -1 when no byte could be read.
     */
    private int readByte(InputStream stream) {
        byte[] b = new byte[1];
        return read(stream, b, 0, b.length) == 1 ? b[0] & 0xFF : -1;
    }

    /**
     * Each entry is stored as an opaque ARGB value; for example, bytes 10, 20, 30 become
     * 0xFF0A141E.
     */
    private void readColorTable(InputStream stream, int[] colorTable) {
        int nutColors = colorTable.length;
        final byte[] RGB = new byte[3];
        for (int i = 0; i < nutColors; i++) {
            read(stream, RGB, 0, RGB.length);
            colorTable[i] = (0xFF << 24) | ((RGB[0] & 0xFF) << 16) | ((RGB[1] & 0xFF) << 8) | (RGB[2] & 0xFF);
        }
    }

    /**
     * For example, bytes 0x40, 0x01 give 320. Bytes the stream does not supply stay 0.
     */
    private int readShortLittleEndian(InputStream stream) {
        // read 16-bit value, LSB first
        byte[] b = new byte[2];
        read(stream, b, 0, b.length);
        return ((b[1] & 0xFF) << 8) | (b[0] & 0xFF);
    }

    /**
     * Draws one frame's indices from src into dest at frameOffset, with the frame rectangle placed
     * at (x, y) on a canvas destWidth wide. Indices equal to transIndex leave the existing pixel,
     * so the copied previous canvas shows through. Rows below the canvas and columns past its
     * right edge are dropped. When mInterlaced, the source row start is shifted by interlaceLine,
     * which advances by interlaceStep whenever i reaches it and restarts at 0, with the step
     * toggling between 8 and 4, once it passes h. The offset and delay are recorded at
     * mCurrentFrameIndex, so read must set that index before the call.
     */
    private void setPixels(int[] dest, int frameOffset,
                           int destWidth, int x, int y, int w, int h, int[] src,
                           int transIndex, int[] tab, int delay, int dispose) {
        // Loop through each line
        int interlaceLine = 0;
        int interlacePass = 1;
        int interlaceStep = 8;
        for (int i = 0; i < h; i++) {
            int line = i + y;
            if (line < height) {
                int lineStart = frameOffset + line * destWidth;
                int sx = lineStart + x; // start of line in dest
                int frameEnd = sx + w;
                int ex = lineStart + destWidth; // end of dest line
                // Clips at whichever comes first, the end of the frame row or the end of the
                // canvas row. For example, with width 100, x 90 and w 20, only 10 pixels are
                // copied.
                if (ex >= frameEnd) {
                    ex = frameEnd; // past dest edge
                }
                int j = i * w + (mInterlaced ? interlaceLine : 0);
                while (sx < ex && sx < dest.length && j < src.length) {
                    // Masking keeps the index within 0..255 before the palette lookup.
                    int color = src[j++] & 0xFF;
                    int pixelColor = tab[color];
                    if (color != transIndex) {
                        dest[sx] = pixelColor;
                    }
                    sx++;
                }
            }
            // interlace
            if (i == interlaceLine) {
                interlaceLine += interlaceStep;
                if (interlaceLine >= h) {
                    interlacePass = interlacePass == 1 ? 2 : 1;
                    interlaceStep = interlacePass == 1 ? 8 : 4;
                    interlaceLine = 0;
                }
            }
        }

        // For previous frame disposal mode (restore previous frame)
        if (dispose == 1 && mCurrentFrameIndex > 0) {
            System.arraycopy(dest, mFrameOffsets[mCurrentFrameIndex - 1],
                    dest, frameOffset, this.height * destWidth);
        }
        // For background disposal mode (restore background)
        if (dispose == 2 && mBackgroundColorIndex >= 0 && mBackgroundColorIndex < mColorTable.length) {
            int color = mColorTable[mBackgroundColorIndex];
            for (int i = frameOffset; i < frameOffset + w; i++) {
                for (int j = 0; j < h; j++) {
                    long index = (long) j * destWidth + i;
                    if (index >= 0 && index < dest.length) {
                        dest[(int) index] = color;
                    }
                }
            }
        }
        // save current frame
        mFrameOffsets[mCurrentFrameIndex] = frameOffset;
        mDelayTimes[mCurrentFrameIndex] = delay;
    }

    /**
     * Grows both per-frame arrays together and at least doubles them; for example, index 16 with
     * length 16 gives a new length of 32.
     */
    private void ensureFrameCapacity(int frameIndex) {
        if (frameIndex >= mFrameOffsets.length || frameIndex >= mDelayTimes.length) {
            int newSize = Math.max(frameIndex + 1, mFrameOffsets.length * 2);
            mFrameOffsets = Arrays.copyOf(mFrameOffsets, newSize);
            mDelayTimes = Arrays.copyOf(mDelayTimes, newSize);
        }
    }

    /**
     * Skips up to n bytes. It stops early if skip makes no progress or throws, so at end of stream
     * it returns without error.
     */
    private static void skip(InputStream stream, int n) {
        try {
            while (n > 0) {
                long bytesSkipped;
                long bytesToSkip = n;
                if ((bytesSkipped = stream.skip(bytesToSkip)) <= 0) break;
                n -= bytesSkipped;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Skips a chain of length-prefixed sub-blocks through the zero terminator, or up to the end of
     * the stream.
     */
    private void skipBlock(InputStream stream) {
        int blockSize;
        do {
            blockSize = readByte(stream);
            if (blockSize <= 0) {
                break;
            }
            skip(stream, blockSize);
        } while (true);
    }

    public int getCurrentFrameIndex() {
        return mCurrentFrameIndex;
    }


    /**
     * Multiplying by 10 converts the stored hundredths of a second to milliseconds; for example, 5
     * becomes 50.
     */
    public int getDelay(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= mFrameCount) {
            throw new IllegalArgumentException("Invalid frame index");
        }
        return mDelayTimes[frameIndex] * 10;
    }

    /**
     * Builds a new ARGB_8888 bitmap on every call from this frame's width*height slice of mFrames,
     * and makes it the current frame.
     */
    public Bitmap getFrame(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= mFrameCount) {
            throw new IllegalArgumentException("Invalid frame index");
        }
        mCurrentFrameIndex = frameIndex;
        int frameOffset = mFrameOffsets[frameIndex];
        int delayTime = mDelayTimes[frameIndex];
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(mFrames, frameOffset, width, 0, 0, width, height);
        return bmp;
    }


    public int getFrameCount() {
        return mFrameCount;
    }


    /**
     * Returns the high bit of the screen descriptor's packed byte, which is the same bit that
     * controls whether read loads a global color table.
     */
    public boolean isTransparent() {
        return this.mIsTransparent;
    }

    /**
     * Parses the whole stream in one pass. It throws IllegalArgumentException for a bad signature,
     * for dimensions whose product exceeds int range, or for an unknown block byte. End of stream
     * reads as -1, so a stream without a trailer also ends in that exception.
     */
    public void read(InputStream stream) {

        final String MAGIC_BYTES = "GIF";

        BufferedInputStream in = new BufferedInputStream(stream);
        in.mark(Integer.MAX_VALUE);

        // valid for signature/version field
        if (readByte(in) != (int) MAGIC_BYTES.charAt(0)
                || readByte(in) != (int) MAGIC_BYTES.charAt(1)
                || readByte(in) != (int) MAGIC_BYTES.charAt(2)) {
            throw new IllegalArgumentException("Invalid GIF header");
        }
        skip(in, 3); // version

        width = readShortLittleEndian(in);
        height = readShortLittleEndian(in);
        // The product is computed as long so that, for example, 65535 * 65535 is caught before
        // width * height overflows int.
        if ((long) width * height > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid GIF dimensions");
        }

        int packedFields = readByte(in);
        mIsTransparent = (packedFields & 0x80) != 0; // 1 : globalColorTableFlag
        mBackgroundColorIndex = readByte(in);
        readByte(in); // pixel aspect ratio

        // table size
        int nutColors = 1 << ((packedFields & 0x07) + 1);
        mColorTable = new int[nutColors];
        // read global color table
        if ((packedFields & 0x80) != 0) {
            readColorTable(in, mColorTable);
        }

        // initialize GIF data stream decoder.
        mPixels = new int[width * height];
        mPrefix = new int[MAX_STACK_SIZE];
        mSuffix = new byte[MAX_STACK_SIZE];
        mPixelStack = new byte[MAX_STACK_SIZE + 1];
        mFrames = new int[0];

        // room for 16 frames
        final int INIT_FRAME_SIZE = 16;
        mFrameOffsets = new int[INIT_FRAME_SIZE];
        mDelayTimes = new int[INIT_FRAME_SIZE];

        int deltaX = 0, deltaY = 0, frameWidth = 0, frameHeight = 0;

        int frameOffset = 0;

        int frameCount = 0;
        // The transparent index from the latest graphic control extension also applies to later
        // images until another extension changes it.
        int transIndex = -1;

        // decode the frames
        decodeFrames:
        while (true) {
            int code = readByte(in);
            switch (code) {
                case 0x3B: 	// file trailer
                    break decodeFrames;
                case 0x21: 	// extension introducer
                    code = readByte(in);
                    // The delay is stored at frameCount, which is the index the next image
                    // descriptor will create, so it pairs with that image.
                    if (code == 0xF9) { 	// graphic control extension
                        readByte(in); // block size
                        int gcePackedFields = readByte(in); // packed fields
                        ensureFrameCapacity(frameCount);
                        mDelayTimes[frameCount] = readShortLittleEndian(in);
                        int transparentIndex = readByte(in);
                        transIndex = (gcePackedFields & 0x01) != 0 ? transparentIndex : -1;
                        readByte(in); // block terminator
                    } else {
                        // Any other extension is skipped whole; its label byte has already been
                        // read.
                        skipBlock(in);
                    }
                    break;
                case 0x2C: 	// image separator
                    {
                        // block read
                        deltaX = readShortLittleEndian(in);
                        deltaY = readShortLittleEndian(in);
                        frameWidth = readShortLittleEndian(in);
                        frameHeight = readShortLittleEndian(in);

                        packedFields = readByte(in);
                        nutColors = 1 << ((packedFields & 0x07) + 1);
                        mInterlaced = (packedFields & 0x40) != 0;

                        int[] useGlobalColorTabel = mColorTable;
                        boolean localColorTableFlag = (packedFields & 0x80) != 0;
                        // A local palette applies to this frame only and leaves mColorTable
                        // unchanged.
                        int[] localColorTable = localColorTableFlag ? new int[nutColors] : mColorTable;
                        if (localColorTableFlag) {
                            readColorTable(in, localColorTable);
                            useGlobalColorTabel = localColorTable;
                        }
                        // transparent color index from the graphic control extension
                        int transColor = transIndex;

                        // Decodes into the canvas-sized mPixels buffer. setPixels reads frameWidth
                        // pixels per row from it.
                        decodeBitmapData(in);
                        ensureFrameCapacity(frameCount);
                        // Frame n's slot starts at n * width * height; for example, on a 10x10
                        // canvas the frame at index 2 starts at 200.
                        frameOffset = frameCount * width * height;
                        mFrames = Arrays.copyOf(mFrames, frameOffset + width * height);
                        if (frameCount > 0) {
                            // The previous composited canvas is copied in first, so pixels the new
                            // frame does not cover, or marks transparent, keep their old values.
                            System.arraycopy(mFrames, frameOffset - width * height, mFrames, frameOffset, width * height);
                        }
                        int delay = mDelayTimes[frameCount];
                        // every frame after the first starts from a copy of the previous frame
                        int disposal = 0;
                        // setPixels records the offset and delay at mCurrentFrameIndex, so it must
                        // equal frameCount here.
                        mCurrentFrameIndex = frameCount;
                        setPixels(mFrames, frameOffset, width, deltaX, deltaY, frameWidth, frameHeight,
                                mPixels, transColor, useGlobalColorTabel, delay, disposal);
                        mFrameOffsets[frameCount] = frameOffset;
                        frameCount++;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Invalid GIF opcode");
            }
        }

        mFrameCount = frameCount;
        // Stays -1 until getFrame or setCurrentFrameIndex picks a frame.
        mCurrentFrameIndex = -1;
    }

    /**
     * Go to a specific GIF frame
     */
    public void setCurrentFrameIndex(int frameIndex) {
        // Changes only the index; no pixels are touched.
        if (frameIndex < 0 || frameIndex >= mFrameCount) {
            throw new IllegalArgumentException("Invalid frame index");
        }
        mCurrentFrameIndex = frameIndex;
    }

}
