package host;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Host stand-in for the platform's decoders (none on the host): Robolectric's codec passes each
 * sample through, and an output image shows that buffer as the frame's planes (Y, then U and V at
 * half size), so a file whose samples are raw YUV frames plays as its pictures.
 */
@Implements(MediaCodec.class)
public class ShadowMediaCodec extends org.robolectric.shadows.ShadowMediaCodec {
    @Implementation
    protected Image getImage(boolean input, int index) {
        ByteBuffer frame = getBuffer(input, index);
        MediaFormat format = getOutputFormat();
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Planes are always planar, with pixel stride 1 and row stride equal to the width, where a
        // phone's decoder may interleave chroma (pixel stride 2); for a 4x2 frame, Y is bytes 0-7,
        // U is 8-9 and V is 10-11.
        Image.Plane[] planes = {plane(frame, 0, width, height, width), plane(frame, width * height, width / 2, height / 2, width / 2),
                plane(frame, width * height * 5 / 4, width / 2, height / 2, width / 2)};
        return new Image() {
            {
                mIsImageValid = true;
            }

            @Override
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public long getTimestamp() {
                // Always 0, where a decoder's output image carries the buffer's presentation time.
                return 0;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                return planes;
            }

            @Override
            public void close() {
                mIsImageValid = false;
            }
        };
    }

    private static Image.Plane plane(ByteBuffer frame, int offset, int width, int height, int rowStride) {
        ByteBuffer bytes = frame.duplicate();
        bytes.limit(offset + width * height).position(offset);
        ByteBuffer slice = bytes.slice();
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return slice;
            }
        };
    }

    /**
     * Host stand-in for the platform's media extractor (no demuxer on the host): the tracks of an MP4
     * file and their samples, as its boxes give them (Mp4Info).
     */
    @Implements(MediaExtractor.class)
    public static class ShadowMediaExtractor {
        private byte[] bytes;
        private Mp4Info info;
        private Mp4Info.Track track;
        private int sample;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            try {
                bytes = Mp4Info.read(path);
            } catch (Exception e) {
                throw new IOException(e);
            }
            info = Mp4Info.of(bytes, false);
            if (info == null) {
                throw new IOException("Failed to instantiate extractor.");
            }
        }

        @Implementation
        protected int getTrackCount() {
            return info.tracks.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            Mp4Info.Track t = info.tracks.get(index);
            MediaFormat format = t.mime.startsWith("video/") ? MediaFormat.createVideoFormat(t.mime, t.width, t.height)
                    : MediaFormat.createAudioFormat(t.mime, info.audioSampleRate, t.channels);
            format.setLong(MediaFormat.KEY_DURATION, t.durationUs);
            int max = 0;
            for (int size : t.sizes) {
                max = Math.max(max, size);
            }
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, max);
            // a phone's decoder takes a whole sample: the host's gets buffers of the largest one
            addDecoder(t.mime, new CodecConfig(max, max, (in, out) -> out.put(in)));
            return format;
        }

        @Implementation
        protected void selectTrack(int index) {
            // Only one track is kept, and selecting it restarts at its first sample, while the
            // platform extractor interleaves all selected tracks.
            track = info.tracks.get(index);
            sample = 0;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (track == null || sample >= track.sizes.length) {
                return -1;
            }
            buffer.clear().position(offset);
            buffer.put(bytes, (int) track.offsets[sample], track.sizes[sample]).flip().position(offset);
            return track.sizes[sample];
        }

        @Implementation
        protected boolean advance() {
            return track != null && ++sample < track.sizes.length;
        }

        @Implementation
        protected long getSampleTime() {
            return track == null || sample >= track.sizes.length ? -1 : track.times[sample];
        }

        /** Every sample counts as a sync sample: the seek lands on the last one at or before the time. */
        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // The mode is ignored, so SEEK_TO_NEXT_SYNC also lands at or before timeUs; a time
            // before the second sample lands on the first.
            sample = 0;
            while (track != null && sample + 1 < track.sizes.length && track.times[sample + 1] <= timeUs) {
                sample++;
            }
        }
    }
}
