package host;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The packaged test video (src/test/resources/media/sample.mp4.b64, Base64 so that resource filtering
 * leaves it whole: an MP4 of 320x240, 3 s, with a video and an audio track).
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
}
