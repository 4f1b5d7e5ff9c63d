package com.netease.cc.videoedit.transcoder.strategy;

/** Stand-in for the video transcoding library's video size choice (the library is not rebuilt). */
public class DefaultVideoStrategy implements TrackStrategy {
    public final int first;
    public final int second;

    private DefaultVideoStrategy(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public static Builder exact(int first, int second) {
        return new Builder(first, second);
    }

    public static class Builder {
        private final int first;
        private final int second;

        Builder(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public DefaultVideoStrategy build() {
            return new DefaultVideoStrategy(first, second);
        }
    }
}
