/*
 * Static helpers for audio transcoding: building an AAC encoder, filling a file with zero bytes,
 * deriving cache file paths from an MD5 of a source path, locating tracks in a MediaExtractor, and
 * copying a byte count between random-access files. The path helpers all go through getTempPath,
 * which creates the video directory on demand. getMediaFormat binds the extractor to a file, after
 * which selectTrack can be called on the same extractor.
 */
package com.netease.gl.glidentify.video.trancode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;

import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TranscodeUtils {

    /**
     * Equals 88200.
     */
    public static final long audioBytesPerSample = 44100 * 2;
    private static final String AUDIO_MIME = "audio/mp4a-latm";


    /**
     * 创建aac编码器
     */
    public static MediaCodec createACCAudioDecoder() throws IOException {
        // Returns a configured but unstarted AAC-LC encoder for 44100 Hz stereo at 128000 bit/s;
        // the caller must start it and later release it.
        MediaFormat encodeFormat;
        MediaCodec encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
        encodeFormat = new MediaFormat();
        encodeFormat.setString(MediaFormat.KEY_MIME, AUDIO_MIME);
        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        encodeFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        encodeFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        encodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        encoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoder;

    }


    /**
     * 创建指定大小的文件。
     */
    public static boolean generateZeroData(String musicFile, long dataSize) {
        try {
            // Writes zeros in 1024-byte chunks from the start of the file, trimming the last
            // chunk, so 2500 bytes become writes of 1024, 1024 and 452. Any I/O error is printed
            // and returns false.
            byte[] bytes = new byte[1024];
            RandomAccessFile accessFile = new RandomAccessFile(musicFile, "rw");
            long offset = 0;
            while (offset < dataSize) {
                int len = (int) Math.min(bytes.length, dataSize - offset);
                accessFile.write(bytes, 0, len);
                offset += bytes.length;
            }
            accessFile.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static String getAudioPath(String transcodePath) {
        // The same transcodePath always maps to the same file name, so repeated calls point at one
        // file; the suffix keeps it apart from the getTemPath file.
        return getTempPath() + MD5Util.getMD5Str(transcodePath) + "record.aac";
    }

    /**
     * True when external storage is mounted or is not removable.
     */
    private static boolean ensure() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment
                .isExternalStorageRemovable();
    }

    public static String getTemPath(String transcodePath) {
        return getTempPath() + MD5Util.getMD5Str(transcodePath) + "temp.mp4";
    }

    public static String getTempPath() {
        // Creates the directory if absent and returns its absolute path with a trailing slash,
        // ready for a file name to be appended.
        File file = new File(FileUtil.getVideoDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/";
    }


    /**
     * extracts the first mediaformat for the given mime type. Returns null if none is found.
     */
    public static MediaFormat getMediaFormat(MediaExtractor extractor, String mimePrefix, String localPath) {
        try {
            // Binds the extractor to localPath as a side effect; any exception while opening or
            // reading track formats returns null, the same as finding no match.
            extractor.setDataSource(localPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = null;
                mediaFormat = extractor.getTrackFormat(i);
                if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                    return mediaFormat;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * selects the first track whose mime type starts with the given prefix, or -1 if none.
     */
    public static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        // Returns the first matching index, so for a file with an audio track then a video track
        // and prefix "video/" the result is 1.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    public static void copyData(RandomAccessFile srcFile, RandomAccessFile destFile, int size) {
        try {
            // Copies from each file's current position until size bytes are counted or the source
            // ends; after a read, the buffer shrinks to the remaining count. E.g. size 5000 reads
            // 2048, 2048, then a 904-byte buffer. Errors are printed and swallowed.
            int len = 0;
            byte[] buffer = new byte[2048];
            while ((len = srcFile.read(buffer)) != -1) {
                destFile.write(buffer, 0, len);
                size -= len;
                if (size <= 0) {
                    break;
                }
                if (size < buffer.length) {
                    buffer = new byte[size];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
