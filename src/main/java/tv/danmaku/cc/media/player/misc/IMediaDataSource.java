/*
 * Reads are positional: readAt names its own offset, so an implementation needs no shared cursor.
 * getSize gives the total length, and close releases the source.
 */
package tv.danmaku.cc.media.player.misc;

import java.io.IOException;

/**
 * A random-access byte source the native player reads media from.
 */
public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
