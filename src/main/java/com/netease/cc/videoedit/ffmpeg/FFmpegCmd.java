/*
 * handleProbe is native, so calling it before its library is loaded throws UnsatisfiedLinkError.
 */
package com.netease.cc.videoedit.ffmpeg;

/**
 * Runs ffmpeg tools in the native library that TrimVideo loads.
 */
public class FFmpegCmd {
    private static native String handleProbe(String[] commands);

    /** Runs an ffprobe command line and returns its JSON output (null on failure). */
    public static String executeProbeSynchronize(String[] commands) {
        return handleProbe(commands);
    }
}
