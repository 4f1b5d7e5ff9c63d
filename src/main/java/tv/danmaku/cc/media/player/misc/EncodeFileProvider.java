/*
 * Adapts a file and a callback to IMediaDataSource by passing size queries and reads straight to
 * the callback.
 */
package tv.danmaku.cc.media.player.misc;

import java.io.File;
import java.io.IOException;

/**
 * Data source whose reads are delegated to a callback
 *
 */

public class EncodeFileProvider implements IMediaDataSource {

    private File mFile;
    private EncodeFileCallback callback;

    public interface  EncodeFileCallback{
        void close() throws IOException;
        long getSize(File file) throws IOException;
        int read(long position, byte[] buffer, int offset, int size);
    }

    public EncodeFileProvider(File fd, EncodeFileCallback callback){
        this.mFile  = fd;
        this.callback = callback;
    }

    /**
     * The callback's close runs only while mFile is set, so a second close does nothing; after
     * close, getSize passes null to the callback.
     */
    @Override
    public void close() throws IOException {
        if(mFile != null){
            callback.close();
        }
        mFile = null;
    }

    @Override
    public long getSize() throws IOException {
        return callback.getSize(mFile);
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        return callback.read(position, buffer, offset, size);
    }
}
