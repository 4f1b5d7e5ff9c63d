package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * What the host's media natives need to know of a video without decoding it: the MP4 boxes' duration,
 * picture size, rotation, tracks and the byte rate. Reads a local file or a loopback http URL.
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

    /** Null when the source cannot be read or is no MP4. */
    public static Mp4Info of(String source) {
        try {
            byte[] bytes = read(source);
            Mp4Info info = new Mp4Info();
            info.size = bytes.length;
            info.walk(ByteBuffer.wrap(bytes), 0, bytes.length, null);
            return info.durationMs > 0 || info.hasVideo || info.hasAudio ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    public long bitRate() {
        return durationMs > 0 ? size * 8 * 1000 / durationMs : 0;
    }

    static byte[] read(String source) throws Exception {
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

    private void walk(ByteBuffer b, int start, int end, int[] track) {
        int pos = start;
        while (pos + 8 <= end) {
            long size = b.getInt(pos) & 0xffffffffL;
            String type = new String(new byte[] {b.get(pos + 4), b.get(pos + 5), b.get(pos + 6), b.get(pos + 7)});
            if (size < 8 || pos + size > end) {
                return;
            }
            int body = pos + 8;
            int next = (int) (pos + size);
            switch (type) {
                case "moov":
                case "mdia":
                    walk(b, body, next, track);
                    break;
                case "trak":
                    walk(b, body, next, new int[4]);
                    break;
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
                    track[0] = b.getInt(matrix + 36) >>> 16;
                    track[1] = b.getInt(matrix + 40) >>> 16;
                    track[2] = a == 0 ? (bb > 0 ? 90 : 270) : (a < 0 ? 180 : 0);
                    break;
                }
                case "mdhd":
                    track[3] = b.get(body) == 1 ? b.getInt(body + 20) : b.getInt(body + 12);
                    break;
                case "hdlr": {
                    String kind = new String(new byte[] {b.get(body + 8), b.get(body + 9), b.get(body + 10), b.get(body + 11)});
                    if (kind.equals("vide") && track != null) {
                        hasVideo = true;
                        width = track[0];
                        height = track[1];
                        rotation = track[2];
                    } else if (kind.equals("soun") && track != null) {
                        hasAudio = true;
                        audioSampleRate = track[3];
                    }
                    break;
                }
                default:
                    break;
            }
            pos = next;
        }
    }
}
