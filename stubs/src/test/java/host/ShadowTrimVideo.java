package host;

import com.netease.cc.videoedit.TrimVideo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Host stand-in for the video edit library (no decoding or encoding): the loads are no-ops; trim,
 * merge, addaudio and mixaudio write the output from their inputs' MP4 (the first video's boxes and
 * data, with the movie duration the edit gives: the trimmed span, the sum of the merged files, the
 * video's own for an added or mixed audio). They answer 0, or -1 when an input is no readable MP4.
 */
@Implements(TrimVideo.class)
public class ShadowTrimVideo {
    private static boolean nativeLog;

    @Implementation
    protected int trim(String inputPath, String outputPath, int startTime, int endTime) {
        Mp4Info in = Mp4Info.of(inputPath);
        if (in == null || startTime < 0 || endTime <= startTime) {
            return -1;
        }
        long end = Math.min(in.durationMs, endTime * 1000L);
        return write(inputPath, outputPath, Math.max(0, end - startTime * 1000L));
    }

    @Implementation
    protected int addaudio(String videoPath, String audioPath, String savePath) {
        Mp4Info video = Mp4Info.of(videoPath);
        return video == null || !new File(audioPath).isFile() ? -1 : write(videoPath, savePath, video.durationMs);
    }

    @Implementation
    protected int merge(String jsonParams, String savePath, int flag) {
        try {
            org.json.JSONObject params = new org.json.JSONObject(jsonParams);
            String first = params.getString("first_file");
            Mp4Info head = Mp4Info.of(first);
            if (head == null) {
                return -1;
            }
            long total = head.durationMs;
            org.json.JSONArray rest = params.getJSONArray("file_list_array");
            for (int i = 0; i < rest.length(); i++) {
                Mp4Info next = Mp4Info.of(rest.getString(i));
                if (next == null) {
                    return -1;
                }
                total += next.durationMs;
            }
            return write(first, savePath, total);
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected int mixaudio(String videoPath, String audioPath, String savePath, double videoTrackVolume,
            double audioVolume, boolean useVolumeRatio, long startTimeMs, long stopTimeMs, int useWholeOrErrorVideo) {
        return addaudio(videoPath, audioPath, savePath);
    }

    @Implementation
    protected void enableNativeLog(int enable) {
        nativeLog = enable != 0;
    }

    /** Copies the source MP4 to out with its movie header's duration set to durationMs. */
    private static int write(String source, String out, long durationMs) {
        try {
            byte[] bytes = Files.readAllBytes(new File(source).toPath());
            ByteBuffer b = ByteBuffer.wrap(bytes);
            int mvhd = indexOf(bytes, "mvhd");
            if (mvhd < 0 || bytes[mvhd + 4] != 0) {
                return -1;
            }
            int timescale = b.getInt(mvhd + 4 + 12);
            b.putInt(mvhd + 4 + 16, (int) (durationMs * timescale / 1000));
            Files.write(new File(out).toPath(), bytes);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static int indexOf(byte[] bytes, String type) {
        byte[] t = type.getBytes();
        for (int i = 0; i + 4 <= bytes.length; i++) {
            if (bytes[i] == t[0] && bytes[i + 1] == t[1] && bytes[i + 2] == t[2] && bytes[i + 3] == t[3]) {
                return i;
            }
        }
        return -1;
    }
}
