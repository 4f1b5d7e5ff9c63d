/*
 * Builds argument arrays; the path is one element, so spaces in it need no quoting.
 */
package com.netease.cc.videoedit.ffmpeg;

/**
 * ffmpeg command lines.
 */
public class FFmpegUtil {
    /** The ffprobe command that prints a file's streams and format as JSON. */
    public static String[] probeFormat(String inputPath) {
        return new String[] {"ffprobe", "-i", inputPath, "-show_streams", "-show_format", "-print_format", "json"};
    }
}
