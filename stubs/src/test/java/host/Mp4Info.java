package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * What the host's media natives need to know of a video without decoding it: the MP4 boxes' duration,
 * picture size, rotation, tracks (with where their samples lie) and the byte rate; for the player also
 * a WAV header's duration and sample rate. Reads a local file, a loopback http URL or a raw resource.
 */
public final class Mp4Info {
    public long durationMs;
    public int width;
    public int height;
    public int rotation;
    public boolean hasVideo;
    public boolean hasAudio;
    public int audioSampleRate;
    public long size;
    public final List<Track> tracks = new ArrayList<>();

    /** A track of the file: its codec, picture size or channels, and its samples (offset, size, time in us). */
    public static final class Track {
        public String mime;
        public int width;
        public int height;
        public int channels;
        public long durationUs;
        public int[] sizes = new int[0];
        public long[] offsets;
        public long[] times;
        private int rotation;
        private int timescale;
        private long duration;
        private final Map<String, Integer> tables = new HashMap<>();

        /** The sample tables (stsz, stco or co64, stsc, stts) give each sample's place and time. */
        private void index(ByteBuffer b) {
            Integer stsz = tables.get("stsz"), stco = tables.get("stco"), co64 = tables.get("co64"), stsc = tables.get("stsc"), stts = tables.get("stts");
            durationUs = timescale > 0 ? duration * 1000000 / timescale : 0;
            if (stsz == null || stsc == null || stts == null || stco == null && co64 == null || timescale <= 0) {
                return;
            }
            int n = b.getInt(stsz + 8);
            sizes = new int[n];
            offsets = new long[n];
            times = new long[n];
            for (int i = 0; i < n; i++) {
                sizes[i] = b.getInt(stsz + 4) != 0 ? b.getInt(stsz + 4) : b.getInt(stsz + 12 + 4 * i);
            }
            int chunks = b.getInt((co64 != null ? co64 : stco) + 4);
            for (int c = 0, run = 0, s = 0; c < chunks && s < n; c++) {
                while (run + 1 < b.getInt(stsc + 4) && b.getInt(stsc + 8 + 12 * (run + 1)) <= c + 1) {
                    run++;
                }
                long offset = co64 != null ? b.getLong(co64 + 8 + 8 * c) : b.getInt(stco + 8 + 4 * c) & 0xffffffffL;
                for (int k = 0; k < b.getInt(stsc + 8 + 12 * run + 4) && s < n; k++, s++) {
                    offsets[s] = offset;
                    offset += sizes[s];
                }
            }
            long t = 0;
            for (int e = 0, s = 0; e < b.getInt(stts + 4); e++) {
                for (int k = 0; k < b.getInt(stts + 8 + 8 * e) && s < n; k++, s++) {
                    times[s] = t * 1000000 / timescale;
                    t += b.getInt(stts + 12 + 8 * e);
                }
            }
        }
    }

    /** Null when the source cannot be read or is no MP4. */
    public static Mp4Info of(String source) {
        return of(source, false);
    }

    /** As of(source); with wav, a WAV file is read too. */
    static Mp4Info of(String source, boolean wav) {
        try {
            return of(read(source), wav);
        } catch (Exception e) {
            return null;
        }
    }

    /** Null when the bytes are no MP4 (nor, with wav, a WAV file). */
    static Mp4Info of(byte[] bytes, boolean wav) {
        try {
            Mp4Info info = new Mp4Info();
            info.size = bytes.length;
            ByteBuffer b = ByteBuffer.wrap(bytes);
            if (wav && bytes.length >= 12 && type(b, 0).equals("RIFF") && type(b, 8).equals("WAVE")) {
                info.riff(b.order(ByteOrder.LITTLE_ENDIAN));
            } else {
                info.walk(b, 0, bytes.length, null);
            }
            return info.durationMs > 0 || info.hasVideo || info.hasAudio ? info : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public long bitRate() {
        return durationMs > 0 ? size * 8 * 1000 / durationMs : 0;
    }

    static byte[] read(String source) throws Exception {
        if (source.startsWith("android.resource://")) {
            // the form MediaPlayer.create gives a raw resource on the host: android.resource://PACKAGE/ID
            try (InputStream in = RuntimeEnvironment.getApplication().getResources()
                    .openRawResource(Integer.parseInt(source.substring(source.lastIndexOf('/') + 1)))) {
                return in.readAllBytes();
            }
        }
        if (source.startsWith("http://")) {
            URL url = new URL(source);
            if (!url.getHost().equals("127.0.0.1") && !url.getHost().equals("localhost")) {
                throw new IllegalArgumentException("only loopback on the host");
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        }
        String path = source.startsWith("file://") ? source.substring(7) : source;
        return Files.readAllBytes(new File(path).toPath());
    }

    private static String type(ByteBuffer b, int pos) {
        return new String(new byte[] {b.get(pos), b.get(pos + 1), b.get(pos + 2), b.get(pos + 3)});
    }

    /** A WAV file's chunks: the format's sample and byte rates, the data's length. */
    private void riff(ByteBuffer b) {
        int byteRate = 0;
        for (int pos = 12; pos + 8 <= b.limit(); pos += 8 + ((b.getInt(pos + 4) + 1) & ~1)) {
            if (type(b, pos).equals("fmt ")) {
                audioSampleRate = b.getInt(pos + 12);
                byteRate = b.getInt(pos + 16);
            } else if (type(b, pos).equals("data") && byteRate > 0) {
                hasAudio = true;
                durationMs = Math.min(b.getInt(pos + 4) & 0xffffffffL, b.limit() - pos - 8) * 1000 / byteRate;
            }
        }
    }

    private void walk(ByteBuffer b, int start, int end, Track track) {
        int pos = start;
        while (pos + 8 <= end) {
            long size = b.getInt(pos) & 0xffffffffL;
            String type = type(b, pos + 4);
            if (size < 8 || pos + size > end) {
                return;
            }
            int body = pos + 8;
            int next = (int) (pos + size);
            switch (type) {
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    walk(b, body, next, track);
                    break;
                case "trak": {
                    Track t = new Track();
                    walk(b, body, next, t);
                    t.index(b);
                    if (t.mime != null) {
                        tracks.add(t);
                    }
                    break;
                }
                case "mvhd": {
                    boolean v1 = b.get(body) == 1;
                    long timescale = v1 ? b.getInt(body + 20) : b.getInt(body + 12);
                    long duration = v1 ? b.getLong(body + 24) : b.getInt(body + 16) & 0xffffffffL;
                    durationMs = timescale > 0 ? duration * 1000 / timescale : 0;
                    break;
                }
                case "tkhd": {
                    int off = b.get(body) == 1 ? body + 4 + 32 : body + 4 + 20;
                    int matrix = off + 8 + 8;
                    int a = b.getInt(matrix), bb = b.getInt(matrix + 4);
                    track.width = b.getInt(matrix + 36) >>> 16;
                    track.height = b.getInt(matrix + 40) >>> 16;
                    track.rotation = a == 0 ? (bb > 0 ? 90 : 270) : (a < 0 ? 180 : 0);
                    break;
                }
                case "mdhd": {
                    boolean v1 = b.get(body) == 1;
                    track.timescale = v1 ? b.getInt(body + 20) : b.getInt(body + 12);
                    track.duration = v1 ? b.getLong(body + 24) : b.getInt(body + 16) & 0xffffffffL;
                    break;
                }
                case "hdlr": {
                    String kind = type(b, body + 8);
                    if (kind.equals("vide") && track != null) {
                        hasVideo = true;
                        width = track.width;
                        height = track.height;
                        rotation = track.rotation;
                    } else if (kind.equals("soun") && track != null) {
                        hasAudio = true;
                        audioSampleRate = track.timescale;
                    }
                    break;
                }
                case "stsd": {
                    String codec = type(b, body + 12);
                    track.mime = codec.equals("avc1") ? "video/avc" : codec.equals("mp4a") ? "audio/mp4a-latm" : codec;
                    track.channels = b.getShort(body + 32);
                    break;
                }
                case "stts":
                case "stsc":
                case "stsz":
                case "stco":
                case "co64":
                    track.tables.put(type, body);
                    break;
                default:
                    break;
            }
            pos = next;
        }
    }
}
