package com.netease.cc.transcode;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the video transcoding library (not rebuilt): no re-encoding; the output is the
 * input's stream copied as it is, and the snapshot is the retriever's first frame.
 */
public class Transcode {
    public interface TranscodeCallBack {
        void onSuccess();

        void onFailure();
    }

    /** Returns 0 when the output was written, -1 otherwise. */
    public int transcodeFile(String in, String out, int startMs, int endMs, int width, int height,
                             boolean keepAspect, int bitRate, int rotate, TranscodeCallBack callback) {
        try {
            if (in == null || !new File(in).isFile() || endMs <= startMs || width <= 0 || height <= 0) {
                throw new IllegalArgumentException("bad transcode input " + in);
            }
            Files.copy(new File(in).toPath(), new File(out).toPath(), StandardCopyOption.REPLACE_EXISTING);
            callback.onSuccess();
            return 0;
        } catch (Exception e) {
            callback.onFailure();
            return -1;
        }
    }

    /** Writes the first frame as a JPEG at thumbPath; null when there is none. */
    public Bitmap createVideoSnapShot(String videoPath, String thumbPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            try (FileOutputStream stream = new FileOutputStream(thumbPath)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            return frame;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
