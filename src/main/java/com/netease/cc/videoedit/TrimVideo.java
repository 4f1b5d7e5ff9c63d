/*
 * Wraps native video routines (trim, add audio, mix audio, merge, log switch) from three shared
 * libraries, with Java helpers that build their arguments from JSON. A caller sets a listener,
 * then calls transcodeVideoByMediaCodec. It probes a reference file to choose output audio and
 * video settings, transcodes each input file in turn, and relays progress and outcome to that
 * listener. getCover reads frames with MediaMetadataRetriever, skips frames that look black, and
 * writes a scaled image through saveBmpToFile. The transcode callbacks call the listener directly,
 * so setListener must come first.
 */
package com.netease.cc.videoedit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.cc.videoedit.ffmpeg.FFmpegCmd;
import com.netease.cc.videoedit.ffmpeg.FFmpegUtil;
import com.netease.cc.videoedit.ffmpeg.FileUtil;
import com.netease.cc.videoedit.ffmpeg.handler.FFmpegHandler;
import com.netease.cc.videoedit.ffmpeg.handler.JsonParseTool;
import com.netease.cc.videoedit.ffmpeg.handler.MediaBean;
import com.netease.cc.videoedit.transcoder.Transcoder;
import com.netease.cc.videoedit.transcoder.TranscoderListener;
import com.netease.cc.videoedit.transcoder.TranscoderOptions;
import com.netease.cc.videoedit.transcoder.sink.DefaultDataSink;
import com.netease.cc.videoedit.transcoder.strategy.DefaultAudioStrategy;
import com.netease.cc.videoedit.transcoder.strategy.DefaultVideoStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrimVideo {
    private static final String TAG = "TrimVideo";

    /**
     * Bound to the main looper in the constructor and shared with the FFmpegHandler.
     */
    private Handler mHandler;
    private TrimVideoListener mListener;
    private boolean isJointing;
    /**
     * Retry budget for getCover's frame search. It is instance state, refilled to 10 at the start
     * of each search.
     */
    private int maxRetryCover;
    public static final int MERGE_FLAG_NO_AUDIO = 1;
    public static final int MERGE_FLAG_NO_VIDEO = 2;
    

    /**
     * Receives the per-file callbacks that transcodeVideoByMediaCodec forwards from the
     * transcoder. With several input files, each file reports its own progress and its own
     * outcome.
     */
    public interface TrimVideoListener {
        void onTranscodeCanceled();
        void onTranscodeCompleted(int code);
        void onTranscodeFailed(Throwable exception);
        void onTranscodeProgress(double progress);
    }

    static {
        try{
            System.loadLibrary("loghelp");
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("trimvideo");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private FFmpegHandler ffmpegHandler;

    public TrimVideo() {
        mHandler=new Handler(Looper.getMainLooper());
        isJointing =false;
        maxRetryCover = 10;
        // The same main-thread handler is handed to FFmpegHandler.
        ffmpegHandler = new FFmpegHandler(mHandler);
    }

    /**
     * Native entry points. Their return codes come from the native library, and mergeVideoList
     * treats 0 from merge as success.
     */
    public native int trim(String inputPath, String outputPath,int startTime, int endTime);
    public native int addaudio(String videoPath, String audioPath,String savePath);
    public native int merge(String  jsonParams,String savePath,int flagForWidthAndHeight);
    public native int mixaudio(String videoPath, String audioPath,String savePath,
                                      double videoTrackVolume,double audioVolume,boolean useVolumeRatio,
                                      long startTimeMs,long stopTimeMs,int useWholeOrErrorVideo);
                                                                                                 

    public native void enableNativeLog(int enable);

    public void enableLog( boolean enable ) {
        // Maps the boolean to the 1/0 int that the native side takes.
        enableNativeLog( enable ? 1 : 0 );
    }

    /**
     * Needs at least two paths, otherwise it returns false without calling native code. For
     * ["a.mp4","b.mp4","c.mp4"] it builds
     * {"first_file":"a.mp4","file_list_array":["b.mp4","c.mp4"]} and passes that string, savePath
     * and isDoneFlag to merge. It returns true only when merge returns 0, and false on a JSON
     * error.
     */
    public boolean mergeVideoList(ArrayList<String> pathList,String savePath,int isDoneFlag) {
        int listSize=pathList.size();
        if (listSize<2){
            return false;
        }
        String firstFilePath = pathList.get(0);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("first_file",firstFilePath);
            JSONArray jsonArray=new JSONArray();
            // Starts at 1 because the first path is stored on its own under first_file.
            for (int i=1;i<listSize;i++){
                jsonArray.put(pathList.get(i));
            }
            jsonObject.put("file_list_array",jsonArray);
            String params=jsonObject.toString();
            int ret=-1;
            if (params!=""){
                Log.d(TAG,"=========="+params);
                ret=merge(params,savePath,isDoneFlag);
            }else {
                return false;
            }
            if (ret == 0){
                return true;
            }else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs a synchronous probe command on the file and parses its output into a MediaBean. It
     * returns null when parsing gives no bean. Otherwise it returns a JSON object in which only
     * the fields the probe supplied replace the template defaults.
     */
    public JSONObject probeMediaInfo(String mediaPath) {
        String result = FFmpegCmd.executeProbeSynchronize(FFmpegUtil.probeFormat(mediaPath));
        Log.i(TAG,"probe result " + result);
        MediaBean mb = JsonParseTool.parseMediaFormat(result);
        if(null == mb) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            // Every key starts at "null" or 0, so readers such as transcodeVideoByMediaCodec get a
            // value from optInt even when a stream is absent.
            String init_json = "{" +
                    "\"video_path\" : \"null\"," +
                    "\"video_codec_name\" : \"null\"," +
                    "\"video_profile_name\" : \"null\"," +
                    "\"video_profile\" : 0," +
                    "\"video_level\" : 0," +
                    "\"video_r_frame_rate\" : 0," +
                    "\"video_avg_frame_rate\" : 0," +
                    "\"video_codec_time_base\" : 0," +
                    "\"video_time_base\" : 0," +
                    "\"video_bitrate\" : 0," +
                    "\"video_width\" : 0," +
                    "\"video_height\" : 0," +
                    "\"audio_codec_name\" : \"null\"," +
                    "\"audio_sample_rate\" : 0," +
                    "\"audio_time_base\" : 0," +
                    "\"audio_channels\" : 0," +
                    "\"audio_channel_layout\" : \"null\"," +
                    "\"flag\" : 0 }";

            jsonObject = new JSONObject(init_json);
            // Video fields, including video_path, are filled only when the probe found a video
            // stream. An audio-only file keeps the placeholder path.
            if(null != mb.getVideoBean()) {
                jsonObject.put("video_path",mediaPath);
                jsonObject.put("video_codec_name",mb.getVideoBean().getVideoCodec());
                jsonObject.put("video_profile",mb.getVideoBean().getProfile());
                // The profile is compared as a string. Only "77" and "100" map to main and high;
                // every other code gets baseline.
                switch (mb.getVideoBean().getProfile()) {
                    case "66":
                        jsonObject.put("video_profile_name", "baseline");
                        break;
                    case "77":
                        jsonObject.put("video_profile_name", "main");
                        break;
                    case "100":
                        jsonObject.put("video_profile_name", "high");
                        break;
                    case "578":
                        jsonObject.put("video_profile_name", "baseline");
                        break;
                    default:
                        jsonObject.put("video_profile_name", "baseline");
                        break;
                }

                jsonObject.put("video_level",mb.getVideoBean().getLevel());
                jsonObject.put("video_r_frame_rate",mb.getVideoBean().getFrameRate());
                jsonObject.put("video_avg_frame_rate",mb.getVideoBean().getAvgFrameRate());
                jsonObject.put("video_width",mb.getVideoBean().getWidth());
                jsonObject.put("video_height",mb.getVideoBean().getHeight());
                jsonObject.put("flag",0);
            }

            // Audio fields are filled only when an audio stream was found. Otherwise the sample
            // rate and channel count stay 0.
            if(null != mb.getAudioBean()) {
                jsonObject.put("audio_codec_name",mb.getAudioBean().getAudioCodec());
                jsonObject.put("audio_sample_rate",mb.getAudioBean().getSampleRate());
                jsonObject.put("audio_channels",mb.getAudioBean().getChannels());
                jsonObject.put("audio_channel_layout",mb.getAudioBean().getChannelLayout());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
    /**
     * Returns -100 when the JSON or its in_files/out_files arrays are missing, -101 when the
     * arrays differ in length, and -102 at the first input file that does not exist. Otherwise it
     * returns 0 once the last file has been started. Files before a missing one have already been
     * transcoded.
     */
    public int transcodeVideoByMediaCodec(JSONObject transcodeJson) {

        JSONObject transcodeObj = null;

        if(null != transcodeJson){
            transcodeObj = transcodeJson.optJSONObject("transcode_by_reference_video");
        }else{
            Log.e(TAG,"fail to transcode video by ref video. json object is null.");
            return -100;
        }

        if(null == transcodeObj){
            Log.e(TAG,"transcode_by_reference_video json object is null.");
            return -100;
        }

        // Fallback output settings, used only when the reference file cannot be probed.
        final int audioChannels = 1;

        final int audioSampleRate = 44100;

        final int width = 1280;

        final int height = 720;

        final JSONArray  outFiles = transcodeObj.optJSONArray("out_files");
        final JSONArray inFiles = transcodeObj.optJSONArray("in_files");
        final String  refFile = transcodeObj.optString("ref_file","");

        if(null == outFiles || null == inFiles){
            Log.e(TAG,"none transcode files specified. in[" + inFiles + "] out[" + outFiles + "]");
            return -100;
        }

        if(outFiles.length() != inFiles.length()){
            Log.e(TAG,"transcode different amount of in files and out files.");
            return -101;
        }

        transcodeObj.optInt("log_level");

        JSONObject refObj = null;
        // refObj stays null when probing fails, which selects the fallback branch below.
        if(null != refFile){
            refObj = probeMediaInfo(refFile);
        }

        final int sample_rate,fps,channels,Width,Height;
        // Output settings copy the reference file. For a 1920x1080 stereo 48000 Hz reference, each
        // output gets 2 channels at 48000 Hz and an exact 1080 by 1920 video strategy. The height
        // is passed first.
        if(null != refObj) {
            sample_rate = refObj.optInt("audio_sample_rate");
            fps = refObj.optInt("video_avg_frame_rate");
            channels = refObj.optInt("audio_channels");
            Width = refObj.optInt("video_width");
            Height = refObj.optInt("video_height");
        }else{
            Log.e(TAG,"Failed to probe reference video. set default sample rate[44100] and channels[1].");
            sample_rate = audioSampleRate;
            fps = 0;
            channels = audioChannels;
            Width = width;
            Height = height;
        }

        Log.d(TAG,"sample rate-" + sample_rate + " fps-" + fps + " channels-" + channels + " width-" +Width + " height-" + Height);

        // Runs the files one at a time. Every listener callback marks its file finished and
        // notifies this lock, and the loop waits on it after starting each file except the last
        // until that file is finished.
        final Object lock = new Object();

        for(int i = 0; i < inFiles.length(); ++i){
            final String inFile = inFiles.optString(i);
            final String outFile = outFiles.optString(i);
            // A one-element array so the anonymous listener can set a fresh flag for each file.
            // The wait loop below reads it.
            final boolean[] finished = new boolean[1];

            // Checked before any work on this file, so an earlier file may already be written when
            // -102 comes back.
            if(false == FileUtil.checkFileExist(inFile)){
                return  -102;
            }
            File outFileDir = new File(outFile);
            // Creates the output's parent directory first. outFile must therefore name a file
            // inside a directory.
            FileUtil.ensureDir(outFileDir.getParentFile().getAbsolutePath());
            TranscoderOptions.Builder transcodeBuilder = Transcoder.into(new DefaultDataSink(outFile));
            transcodeBuilder.addDataSource(inFile);
            transcodeBuilder.setListener(new TranscoderListener() {
                @Override
                public void onTranscodeProgress(double progress) {
                    // Progress is forwarded as-is for each file, so with several inputs it starts
                    // again for every file.
                    mListener.onTranscodeProgress(progress);
                }

                @Override
                public void onTranscodeCompleted(int successCode) {
                    Log.d(TAG,"[Transcode] completed transcoding.");
                    // The flag is set and the lock notified before the outer listener is called,
                    // so the waiting loop is released even if that listener takes long.
                    synchronized (lock) {
                        finished[0] = true;
                        lock.notify();
                    }
                    mListener.onTranscodeCompleted(successCode);
                }

                @Override
                public void onTranscodeCanceled() {
                    synchronized (lock) {
                        finished[0] = true;
                        lock.notify();
                    }
                    Log.d(TAG,"[Transcode] canceled transcoding.");
                    mListener.onTranscodeCanceled();
                }

                @Override
                public void onTranscodeFailed(Throwable exception) {
                    Log.e(TAG,"[Transcode] failed to transcode.");
                    synchronized (lock) {
                        finished[0] = true;
                        lock.notify();
                    }
                    mListener.onTranscodeFailed(exception);
                }
            }).setAudioTrackStrategy(DefaultAudioStrategy.builder()
                    .channels(channels)
                    .sampleRate(sample_rate)
                    .build()).setVideoTrackStrategy(DefaultVideoStrategy.exact(Height, Width)
                    .build()).transcode();

            // wait for the current file to finish before starting the next one
            if(i < inFiles.length() - 1){
                synchronized (lock){
                    try {
                        // The loop guards against a callback that fires before wait is reached and
                        // against spurious wakeups. An interrupt ends the wait and the next file
                        // starts.
                        while (!finished[0]) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        isJointing =false;

        return 0;

    }

    /**
     * Every key is read with a strict getter, so a missing or mistyped key throws. The exception
     * is caught and the method returns 0 without calling native code. A null object also gives 0.
     */
    public int mixAudio(JSONObject jsonObject) {
        int res = 0;
        if(null != jsonObject) {

            try {
                String videoPath = jsonObject.getString("video_path");
                String vocalPath = jsonObject.getString("audio_path");
                String savePath = jsonObject.getString("save_path");
                long startTime = jsonObject.getLong("start_time");
                long stopTime = jsonObject.getLong("end_time");
                double videoVolume = jsonObject.getDouble("video_volume");
                double vocalVolume = jsonObject.getDouble("audio_volume");
                // The loop value is passed to native code as its useWholeOrErrorVideo argument.
                int loop = jsonObject.getInt("loop");
                int useTargetVolumeFlag = jsonObject.getInt("is_volume_ratio");
                double videoVolumeTarget = jsonObject.getDouble("video_volume_ratio");
                double vocalVolumeTarget = jsonObject.getDouble("audio_volume_ratio");
                // With is_volume_ratio equal to 1, the two ratio values are passed with
                // useVolumeRatio true. Any other value passes the plain volumes with false.
                if(useTargetVolumeFlag == 1){
                    res = mixaudio(videoPath, vocalPath, savePath, videoVolumeTarget, vocalVolumeTarget, true,
                                    startTime, stopTime, loop);
                }
                else{
                    res = mixaudio(videoPath, vocalPath, savePath, videoVolume, vocalVolume, false,
                            startTime, stopTime, loop);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }




        return res;
    }

    /**
     * Needs video_path, image_path, mode and scale. Mode 0 saves PNG and any other mode saves
     * JPEG. It tries the first frame, then sampled frames through the clip, and returns the
     * saveBmpToFile result. It returns false when the first frame cannot be read or a key or the
     * duration is missing.
     */
    public boolean getCover(JSONObject coverObj){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        if(null != coverObj) {
            try {
                String videoPath = coverObj.getString("video_path");
                String imagePath = coverObj.getString("image_path");
                int pictype = coverObj.getInt("mode");
                float scale = (float) coverObj.getDouble("scale");

                Log.i(TAG,"video_path is : " + videoPath);

                mmr.setDataSource(new File(videoPath).getAbsolutePath());
                String max_time_Str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int max_time = Integer.parseInt(max_time_Str);
                // Duration metadata is in milliseconds, and this keeps whole seconds, so 47,900 ms
                // becomes 47. parseInt throws NumberFormatException when no duration is reported,
                // which is caught below and gives false.
                max_time /= 1000;

                Log.i(TAG, "video_path is : " + max_time);

                ///choose first frame as cover pic
                Bitmap bmp = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                Bitmap.CompressFormat saveFormat;
                if (pictype == 0) {
                    saveFormat = Bitmap.CompressFormat.PNG;
                } else {
                    saveFormat = Bitmap.CompressFormat.JPEG;
                }

                // A usable first frame is saved straight away, with no search.
                if(null != bmp && !blackBmpCheck(bmp)){
                    return saveBmpToFile(bmp,imagePath,saveFormat,scale);
                }else if(null != bmp){
                    // The retry budget is refilled for each call. This sync-frame pass makes 5 tries
                    // (10 down to 5), and the closest-frame pass below makes the remaining 5,
                    // restarting at i = 1.
                    maxRetryCover = 10;
                    for(int i = 1; maxRetryCover > 5 ; i++){
                        // The timestamp is in microseconds. With max_time 47: i=1 gives 47/5 = 9
                        // in int division, so 9,000,000 µs. i=5 gives 47,000,000 µs, the end of
                        // the clip.
                        Bitmap frame = mmr.getFrameAtTime(i * max_time / 5 * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if(null != frame && !blackBmpCheck(frame)){
                            return saveBmpToFile(frame,imagePath,saveFormat,scale);
                        }
                        --maxRetryCover;
                    }
                    for(int i = 1; maxRetryCover > 0; i++){
                        // The second pass asks for the closest frame, not the nearest sync frame,
                        // so it can land on frames the first pass skipped.
                        Bitmap frame = mmr.getFrameAtTime(i * max_time / 5 * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                        if(null != frame && !blackBmpCheck(frame)){
                            return saveBmpToFile(frame,imagePath,saveFormat,scale);
                        }
                        --maxRetryCover;
                    }

                    Log.e(TAG,"get blackbmp as cover");
                    // When all ten tries look black, the black first frame is saved anyway, so the
                    // caller still gets an image.
                    return saveBmpToFile(bmp,imagePath,saveFormat,scale);

                }else{
                    // A null first frame returns false at once, with no retries.
                    return false;
                }

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Treats a bitmap as black only when four pixels are all opaque black: the top-left corner,
     * the centre and two random points. Two calls on the same bitmap can therefore disagree. A
     * null or recycled bitmap counts as not black.
     */
    public boolean blackBmpCheck(Bitmap bmp){
        if(null == bmp || bmp.isRecycled()){
            return false;
        }
        Random rd = new Random();
        Bitmap copyBmp = bmp;
        int width = copyBmp.getWidth();
        int height = copyBmp.getHeight();
        // For a 1280x720 bitmap the centre sample is (640, 360). nextInt(width) picks x in
        // 0..1279.
        int w1 = width/2;
        int h1 = height/2;
        int w2 = rd.nextInt(width);
        int w3 = rd.nextInt(width);
        int h2 = rd.nextInt(height);
        int h3 = rd.nextInt(height);
        return (0xff000000 == copyBmp.getPixel(0, 0) &&
                0xff000000 == copyBmp.getPixel(w1,h1) &&
                0xff000000 == copyBmp.getPixel(w2,h2) &&
                0xff000000 == copyBmp.getPixel(w3,h3));
    }

    /**
     * Scales both axes by scale and recycles the passed bitmap, unless the scaled one is the same
     * bitmap, so callers must not use it afterwards. An existing file at path is deleted and
     * recreated before writing. Quality 100 has no effect for PNG.
     */
    public boolean saveBmpToFile(Bitmap bmp, String path, Bitmap.CompressFormat mode, float scale){
        if(null == bmp){
            return false;
        }else if(null == path || path.isEmpty()){
            return false;
        }
        Bitmap finalBitmap = bmp;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        // The scale applies to both axes with filtering on. A scale of 0.5 turns 1280x720 into
        // 640x360.
        Bitmap resizeBmp = Bitmap.createBitmap(finalBitmap, 0, 0,finalBitmap.getWidth(),finalBitmap.getHeight(), matrix, true);
        // createBitmap can return the same bitmap, for example at scale 1, and recycling it then
        // would break the compress call below.
        if (resizeBmp != finalBitmap) {
            finalBitmap.recycle();
        }
        try {
            File filePath=new File(path);
            if(filePath.exists()){
                filePath.delete();
                filePath.createNewFile();
            }else{
                ///file not exist ,just create
                filePath.createNewFile();
            }

            FileOutputStream outstr =new FileOutputStream(path);
            resizeBmp.compress(mode,100,outstr);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the absolute path of the external storage root.
     */
    public String getSDCartPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    /**
     * Replaces any earlier listener. The transcode callbacks read this field each time they fire.
     */
    public void setListener(TrimVideoListener listener) {
        mListener = listener;
    }


    
}
