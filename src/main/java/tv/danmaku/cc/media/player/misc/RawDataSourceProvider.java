/*
 * Serves reads from one asset file descriptor, which can be a slice of a larger file. Positions
 * are relative to the descriptor's start offset and bounded by its length. The FileChannel is
 * opened lazily on the first in-range read, and close releases both the channel and the
 * descriptor.
 */
package tv.danmaku.cc.media.player.misc;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * An asset (or raw resource) file descriptor as a data source.
 */
public class RawDataSourceProvider implements IMediaDataSource {
    private AssetFileDescriptor mDescriptor;
    private FileChannel mChannel;

    public RawDataSourceProvider(AssetFileDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Reading at or past the end returns -1; for example, length 1000 and position 1000 give
        // -1.
        if (position >= getSize())
            return -1;
        if (mChannel == null)
            mChannel = new FileInputStream(mDescriptor.getFileDescriptor()).getChannel();
        // Clamps the read to the bytes left. For example, length 1000, position 900 and size 512
        // read 100 bytes. The min is taken as a long before the cast, so the result never exceeds
        // size.
        int count = (int) Math.min(size, getSize() - position);
        // A positional FileChannel read leaves the channel's own position unchanged. The slice's
        // start offset is added, so start 4096 plus position 900 reads from file offset 4996.
        return mChannel.read(ByteBuffer.wrap(buffer, offset, count), mDescriptor.getStartOffset() + position);
    }

    @Override
    public long getSize() throws IOException {
        return mDescriptor.getLength();
    }

    @Override
    public void close() throws IOException {
        if (mChannel != null)
            mChannel.close();
        if (mDescriptor != null)
            mDescriptor.close();
        // Clearing both fields after closing makes a second close do nothing.
        mChannel = null;
        mDescriptor = null;
    }
}
