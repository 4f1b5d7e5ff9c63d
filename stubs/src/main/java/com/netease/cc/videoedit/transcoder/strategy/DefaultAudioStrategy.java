package com.netease.cc.videoedit.transcoder.strategy;

/** Stand-in for the video transcoding library's audio format choice (the library is not rebuilt). */
public class DefaultAudioStrategy implements TrackStrategy {
    public final int channels;
    public final int sampleRate;

    private DefaultAudioStrategy(int channels, int sampleRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int channels;
        private int sampleRate;

        public Builder channels(int channels) {
            this.channels = channels;
            return this;
        }

        public Builder sampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public DefaultAudioStrategy build() {
            return new DefaultAudioStrategy(channels, sampleRate);
        }
    }
}
