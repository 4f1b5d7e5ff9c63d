package host;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The test videos: the packaged one (src/test/resources/media/sample.mp4.b64, Base64 so that resource
 * filtering leaves it whole: an MP4 of 320x240, 3 s, with a video and an audio track, no samples) and
 * a small one with samples, written here.
 */
public final class TestMedia {
    private TestMedia() {}

    /** Copies the test video into the app's files folder and returns it. */
    public static File sampleVideo(Context context, String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (InputStream in = TestMedia.class.getResourceAsStream("/media/sample.mp4.b64")) {
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(in.readAllBytes()));
        }
        return file;
    }

    /**
     * Writes an MP4 of 32x24 whose video track holds three samples of 100 ms, each a raw YUV 4:2:0
     * picture of 1152 bytes (the host's decoder passes samples through), and returns it.
     */
    public static File framesVideo(Context context, String name) throws Exception {
        int w = 32, h = 24, frame = w * h * 3 / 2, n = 3;
        byte[] frames = new byte[n * frame];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (byte) (i / frame * 80);
        }
        byte[] stbl = box("stbl", box("stsd", 0, 1, box("avc1", 0, 1, new byte[16], w << 16 | h, 0x480000, 0x480000, 0, new byte[38])),
                box("stts", 0, 1, n, 100), box("stsc", 0, 1, 1, n, 1), box("stsz", 0, frame, n), box("stco", 0, 1, 28));
        byte[] trak = box("trak", box("tkhd", 7, 0, 0, 1, 0, n * 100, new byte[16], 0x10000, new byte[32], w << 16, h << 16),
                box("mdia", box("mdhd", 0, 0, 0, 1000, n * 100, 0), box("hdlr", 0, 0, "vide".getBytes(), new byte[13]), box("minf", stbl)));
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), box("", box("ftyp", "isom".getBytes(), 0, "isom".getBytes()), box("mdat", frames),
                box("moov", box("mvhd", 0, 0, 0, 1000, n * 100, 0x10000, new byte[76]), trak)));
        return file;
    }

    /** A box of the type with the parts (int fields and bytes) as its body; type "" gives the parts alone. */
    private static byte[] box(String type, Object... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object part : parts) {
            body.writeBytes(part instanceof byte[] ? (byte[]) part : ByteBuffer.allocate(4).putInt((Integer) part).array());
        }
        return type.isEmpty() ? body.toByteArray()
                : ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size()).put(type.getBytes()).put(body.toByteArray()).array();
    }
}
