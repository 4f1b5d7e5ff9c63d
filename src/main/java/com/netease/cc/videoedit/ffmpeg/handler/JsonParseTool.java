/*
 * Turns ffprobe's JSON text into a MediaBean by walking the "streams" array once and filling a
 * VideoBean and an AudioBean from the first stream of each codec_type. A helper reduces fraction
 * strings to whole numbers.
 */
package com.netease.cc.videoedit.ffmpeg.handler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads ffprobe's JSON output.
 */
public class JsonParseTool {
    /**
     * The first video and the first audio stream of ffprobe's "streams"; null when the text is no
     * ffprobe JSON. Frame rates such as "30000/1001" become whole frames per second (29).
     */
    public static MediaBean parseMediaFormat(String result) {
        // Empty or null text is refused before any parsing.
        if (result == null || result.isEmpty()) {
            return null;
        }
        try {
            // A missing "streams" array or malformed text throws and ends in null; an empty array
            // yields a bean with neither stream set.
            JSONArray streams = new JSONObject(result).getJSONArray("streams");
            MediaBean bean = new MediaBean();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                String type = stream.optString("codec_type");
                // The null check keeps only the first video stream; later ones, and subtitle or
                // data streams, are passed over.
                if ("video".equals(type) && bean.getVideoBean() == null) {
                    MediaBean.VideoBean video = new MediaBean.VideoBean();
                    video.videoCodec = stream.optString("codec_name");
                    video.profile = stream.optString("profile");
                    // optInt and optString do not throw: missing keys give 0 and "", and optInt
                    // also reads numeric strings such as a sample_rate of "48000".
                    video.level = stream.optInt("level");
                    video.frameRate = rate(stream.optString("r_frame_rate"));
                    video.avgFrameRate = rate(stream.optString("avg_frame_rate"));
                    video.width = stream.optInt("width");
                    video.height = stream.optInt("height");
                    bean.setVideoBean(video);
                } else if ("audio".equals(type) && bean.getAudioBean() == null) {
                    MediaBean.AudioBean audio = new MediaBean.AudioBean();
                    audio.audioCodec = stream.optString("codec_name");
                    audio.sampleRate = stream.optInt("sample_rate");
                    audio.channels = stream.optInt("channels");
                    audio.channelLayout = stream.optString("channel_layout");
                    bean.setAudioBean(audio);
                }
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Integer division truncates: "25/1" gives 25, "0/0" hits the zero check and gives 0, a bare
     * "30" gives 30, and "" or other text fails to parse and gives 0.
     */
    private static int rate(String fraction) {
        try {
            String[] parts = fraction.split("/");
            int num = Integer.parseInt(parts[0]);
            int den = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            return den == 0 ? 0 : num / den;
        } catch (Exception e) {
            return 0;
        }
    }
}
