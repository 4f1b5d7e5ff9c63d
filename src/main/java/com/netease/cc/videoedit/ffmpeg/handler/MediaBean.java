/*
 * Holds the parsed streams; a null VideoBean or AudioBean means the file had no such stream. The
 * nested beans' fields are package-private, so JsonParseTool fills them directly, while other
 * packages only read them through getters.
 */
package com.netease.cc.videoedit.ffmpeg.handler;

/**
 * A media file's first video and first audio stream, as ffprobe describes them.
 */
public class MediaBean {
    private VideoBean videoBean;
    private AudioBean audioBean;

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public void setVideoBean(VideoBean videoBean) {
        this.videoBean = videoBean;
    }

    public AudioBean getAudioBean() {
        return audioBean;
    }

    public void setAudioBean(AudioBean audioBean) {
        this.audioBean = audioBean;
    }

    /**
     * Zero in a numeric field and "" in a text field mean ffprobe did not report that value; frame
     * rates are whole frames per second.
     */
    public static class VideoBean {
        String videoCodec;
        String profile;
        int level;
        int frameRate;
        int avgFrameRate;
        int width;
        int height;

        public String getVideoCodec() {
            return videoCodec;
        }

        public String getProfile() {
            return profile;
        }

        public int getLevel() {
            return level;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public int getAvgFrameRate() {
            return avgFrameRate;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * sampleRate is in hertz and channels is a count, both 0 when absent.
     */
    public static class AudioBean {
        String audioCodec;
        int sampleRate;
        int channels;
        String channelLayout;

        public String getAudioCodec() {
            return audioCodec;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannels() {
            return channels;
        }

        public String getChannelLayout() {
            return channelLayout;
        }
    }
}
