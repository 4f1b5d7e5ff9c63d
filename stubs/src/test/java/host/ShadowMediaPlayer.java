package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Host stand-in for the platform player (no decoder on the host): an MP4 or WAV source (path, file://
 * or loopback http URL, raw resource, file descriptor) plays for the duration its boxes or header
 * give, and once prepared a video reports its picture size; a source it can't read fails as on a phone
 * (IOException, then the player stays idle); Robolectric's player does the rest.
 */
@Implements(MediaPlayer.class)
public class ShadowMediaPlayer extends org.robolectric.shadows.ShadowMediaPlayer {
    private Mp4Info file;

    /** A source that can't be read (neither a file read here nor a descriptor read below) fails as on a phone. */
    @Override
    public void setDataSource(DataSource dataSource) throws IOException {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        Mp4Info info = source == null ? null : Mp4Info.of(source, true);
        if (info != null) {
            read(dataSource, info);
        } else if (getMediaInfo(dataSource) == null) {
            throw new IOException("setDataSource failed.: " + source);
        }
        super.setDataSource(dataSource);
    }

    /** The descriptor's bytes are read here: the caller may close it once the source is set. */
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        FileChannel channel = new FileInputStream(fd).getChannel(); // not closed: the descriptor stays the caller's
        ByteBuffer bytes = ByteBuffer.allocate((int) Math.max(0, Math.min(length, channel.size() - offset)));
        while (bytes.hasRemaining() && channel.read(bytes, offset + bytes.position()) > 0) {
            // reads the whole span
        }
        Mp4Info info = Mp4Info.of(bytes.array(), true);
        if (info != null) {
            read(DataSource.toDataSource(fd, offset, length), info);
        }
        super.setDataSource(fd, offset, length);
    }

    private void read(DataSource dataSource, Mp4Info info) {
        file = info;
        addMediaInfo(dataSource, new MediaInfo((int) info.durationMs, 0));
    }

    /** A player left with no source answers 0, as a phone's does. */
    @Implementation
    @Override
    protected int getDuration() {
        return getMediaInfo() == null ? 0 : super.getDuration();
    }

    @Implementation
    @Override
    protected void prepare() {
        checkSource();
        super.prepare();
        videoSize();
    }

    @Implementation
    @Override
    protected void prepareAsync() {
        checkSource();
        super.prepareAsync();
        // A phone's player reports the picture size only once preparation determines it; here
        // getVideoWidth and getVideoHeight answer the file's size as soon as prepareAsync returns.
        videoSize();
    }

    /** A player left with no source (its setDataSource failed) is idle: a phone's refuses to prepare. */
    private void checkSource() {
        if (getMediaInfo() == null) {
            throw new IllegalStateException("prepare called in state IDLE");
        }
    }

    /** What a phone's player tells once it knows the picture: its size, to the size listener. */
    private void videoSize() {
        if (file != null && file.hasVideo) {
            ReflectionHelpers.setField(this, "videoWidth", file.width);
            ReflectionHelpers.setField(this, "videoHeight", file.height);
            postEvent((player, shadow) -> {
                MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
                if (listener != null) {
                    listener.onVideoSizeChanged(player, file.width, file.height);
                }
            });
        }
    }
}
