package host;

import com.netease.cc.videoedit.ffmpeg.FFmpegCmd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the native ffprobe: answers "-i FILE" with ffprobe's JSON (streams and format)
 * from the file's MP4 boxes (no codec data is read, so the codec is what an MP4 of this kind holds:
 * H.264 video, AAC audio). Null when the file is no readable MP4.
 */
@Implements(FFmpegCmd.class)
public class ShadowFFmpegCmd {
    @Implementation
    protected static String handleProbe(String[] commands) {
        String input = null;
        for (int i = 0; i + 1 < commands.length; i++) {
            if (commands[i].equals("-i")) {
                input = commands[i + 1];
            }
        }
        Mp4Info info = input == null ? null : Mp4Info.of(input);
        if (info == null) {
            return null;
        }
        try {
            JSONArray streams = new JSONArray();
            if (info.hasVideo) {
                streams.put(new JSONObject().put("codec_type", "video").put("codec_name", "h264").put("profile", "High")
                        .put("level", 0).put("width", info.width).put("height", info.height)
                        .put("r_frame_rate", "0/0").put("avg_frame_rate", "0/0"));
            }
            if (info.hasAudio) {
                streams.put(new JSONObject().put("codec_type", "audio").put("codec_name", "aac")
                        .put("sample_rate", String.valueOf(info.audioSampleRate)));
            }
            JSONObject format = new JSONObject().put("filename", input).put("duration", String.valueOf(info.durationMs / 1000.0))
                    .put("size", String.valueOf(info.size)).put("bit_rate", String.valueOf(info.bitRate()));
            return new JSONObject().put("streams", streams).put("format", format).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
