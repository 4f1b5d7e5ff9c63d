/*
 * Tracks which recorded video files are still being processed: takeVideo adds a path, and a
 * success or failure callback for the same absolute path removes it. isAllVideoDone reports true
 * once every added path is removed, or when none was added.
 */
package com.netease.gl.glidentify.video.trancode;

import android.text.TextUtils;

import com.netease.gl.glidentify.video.cameraview.VideoResult;

import java.util.HashMap;
import java.util.Map;

public class VideoProcessingTracker {
    /**
     * Used as a set, with key and value the same path; the string given to takeVideo must equal
     * the result file's absolute path or it is never removed.
     */
    private Map<String, String> processingVideoMap = new HashMap<>();

    public boolean isAllVideoDone() {
        return processingVideoMap.isEmpty();
    }

    public void onVideoFailure(VideoResult result, Throwable throwable) {
        // Null results, null files and empty paths are ignored, leaving the map unchanged.
        if (result == null) {
            return;
        }
        if (result.getFile() == null) {
            return;
        }
        if (TextUtils.isEmpty(result.getFile().getAbsolutePath())) {
            return;
        }
        String absolutePath = result.getFile().getAbsolutePath();
        if (processingVideoMap.containsKey(absolutePath)) {
            processingVideoMap.remove(absolutePath);
        }
    }

    public void onVideoResult(VideoResult result) {
        // Same checks as onVideoFailure, so success and failure both clear the path.
        if (result == null) {
            return;
        }
        if (result.getFile() == null) {
            return;
        }
        if (TextUtils.isEmpty(result.getFile().getAbsolutePath())) {
            return;
        }
        String absolutePath = result.getFile().getAbsolutePath();
        if (processingVideoMap.containsKey(absolutePath)) {
            processingVideoMap.remove(absolutePath);
        }
    }

    public void takeVideo(String file) {
        // Null or empty paths are skipped; adding the same path twice still needs only one
        // removal.
        if (!TextUtils.isEmpty(file)) {
            processingVideoMap.put(file, file);
        }
    }

}
