package com.netease.cc.videoedit.transcoder;

import com.netease.cc.videoedit.transcoder.sink.DefaultDataSink;
import com.netease.cc.videoedit.transcoder.strategy.TrackStrategy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video transcoding library's job set-up (the library is not rebuilt): no
 * re-encoding; transcode() copies the data source's stream into the sink on a thread and reports
 * progress 1.0 and completion (or the failure).
 */
public class TranscoderOptions {
    public static final int SUCCESS_TRANSCODED = 0;

    public static class Builder {
        private final DefaultDataSink sink;
        private final List<String> sources = new ArrayList<>();
        private TranscoderListener listener;

        Builder(DefaultDataSink sink) {
            this.sink = sink;
        }

        public Builder addDataSource(String path) {
            sources.add(path);
            return this;
        }

        public Builder setListener(TranscoderListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAudioTrackStrategy(TrackStrategy strategy) {
            return this;
        }

        public Builder setVideoTrackStrategy(TrackStrategy strategy) {
            return this;
        }

        public void transcode() {
            new Thread(() -> {
                try {
                    Files.copy(new File(sources.get(0)).toPath(), new File(sink.path).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    listener.onTranscodeProgress(1.0);
                    listener.onTranscodeCompleted(SUCCESS_TRANSCODED);
                } catch (Exception e) {
                    listener.onTranscodeFailed(e);
                }
            }, "Transcoder").start();
        }
    }
}
