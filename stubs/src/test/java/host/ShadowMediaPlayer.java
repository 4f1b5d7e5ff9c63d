package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in for the platform player (no decoder on the host): an MP4 source (path, file:// or
 * loopback http URL) plays for the duration its boxes give; Robolectric's player does the rest.
 */
@Implements(MediaPlayer.class)
public class ShadowMediaPlayer extends org.robolectric.shadows.ShadowMediaPlayer {
    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            String source = ReflectionHelpers.getField(dataSource, "dataSource");
            Mp4Info info = source == null ? null : Mp4Info.of(source);
            if (info != null) {
                addMediaInfo(dataSource, new MediaInfo((int) info.durationMs, 0));
            }
        }
        super.doSetDataSource(dataSource);
    }
}
