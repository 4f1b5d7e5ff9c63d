package host;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Host stand-in for the platform's media metadata reader (no decoder on the host): the metadata of
 * an MP4 file comes from its boxes (Mp4Info); frames, as before, only where a test registered them.
 * A file source that isn't there is refused with IllegalArgumentException, as on a phone.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
    private Mp4Info info;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        refuseMissing(path.contains("://") ? null : path);
        super.setDataSource(path);
        info = Mp4Info.of(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        boolean file = uri.getScheme() == null || "file".equals(uri.getScheme());
        refuseMissing(file ? uri.getPath() : null);
        super.setDataSource(context, uri);
        info = Mp4Info.of(file ? uri.getPath() : uri.toString());
    }

    /** The platform's reader opens a file source at once and refuses one that isn't there. */
    private static void refuseMissing(String file) {
        if (file != null && !new File(file).exists()) {
            throw new IllegalArgumentException("setDataSource failed: " + file);
        }
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        // Unlike the platform reader, which reads the file behind the descriptor, a descriptor
        // source is not parsed here, so its metadata is only what a test registered with
        // Robolectric.
        info = null;
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        if (info == null) {
            return super.extractMetadata(keyCode);
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(info.durationMs);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return info.hasVideo ? String.valueOf(info.width) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return info.hasVideo ? String.valueOf(info.height) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return info.hasVideo ? String.valueOf(info.rotation) : null;
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                return String.valueOf(info.bitRate());
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return info.hasVideo ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return info.hasAudio ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                return "video/mp4";
            default:
                return super.extractMetadata(keyCode);
        }
    }
}
