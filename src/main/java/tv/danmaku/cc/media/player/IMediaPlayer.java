package tv.danmaku.cc.media.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Playback contract: listener setters, lifecycle calls and the codes they report. Every field in
 * an interface is implicitly public static final, so the constants written without those modifiers
 * behave exactly like the ones written with them.
 */
public interface IMediaPlayer {

	public int MEDIA_INFO_UNKNOWN = 1;
	public int MEDIA_INFO_STARTED_AS_NEXT = 2;
	public int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	/**
	 * Where a name matches a MEDIA_INFO constant of android.media.MediaPlayer, the value here is
	 * the same, e.g. 701 and 702 for buffering start and end.
	 */
	public int MEDIA_INFO_BUFFERING_START = 701;
	public int MEDIA_INFO_BUFFERING_END = 702;
	public int MEDIA_INFO_METADATA_UPDATE = 802;
	/**
	 * 704 here and 2000 below have no android.media.MediaPlayer counterpart. Keep every info code
	 * distinct, since a switch with two equal case labels does not compile.
	 */
	public static final int MEDIA_INFO_BUFFERING_COUNT_WARN =  704;
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

	public static final int MEDIA_INFO_RESTORE_VIDEO_PLAY = 2000;

	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
	
	/**
	 * Unspecified media player error.
	 * @see tv.danmaku.cc.media.player.IMediaPlayer.OnErrorListener
	 */
	int MEDIA_ERROR_UNKNOWN = 1;

	/**
	 * The video is streamed and its container is not valid for progressive 
	 * playback i.e the video's index (e.g moov atom) is not at the start of the 
	 * file.
	 * @see tv.danmaku.cc.media.player.IMediaPlayer.OnErrorListener
	 */
	int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

	/**
	 * Media server died. In this case, the application must release the 
	 * SwiftPlayer object and instantiate a new one.
	 * @see tv.danmaku.cc.media.player.IMediaPlayer.OnErrorListener
	 */
	int MEDIA_ERROR_SERVER_DIED = 100;

	/**
	 * File or network related operation errors.
	 */
	int MEDIA_ERROR_IO = -1004;
	/**
	 * Bitstream is not conforming to the related coding standard or file spec.
	 */
	int MEDIA_ERROR_MALFORMED = -1007;
	/**
	 * Bitstream is conforming to the related coding standard or file spec, but
	 * the media framework does not support the feature.
	 */
	int MEDIA_ERROR_UNSUPPORTED = -1010;
	/**
	 * Some operation takes too long to complete.
	 */
	int MEDIA_ERROR_TIMED_OUT = -110;



	/**
	 * Values taken by setCurrentState and returned by getCurrentState. STATE_ERROR is the only
	 * negative one.
	 */
	public static final int STATE_ERROR        	= -1;
	public static final int STATE_IDLE         	= 0;
	public static final int STATE_PREPARING    	= 1;
	public static final int STATE_PREPARED     	= 2;
	public static final int STATE_PLAYING      	= 3;
	public static final int STATE_PAUSED       	= 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;
	public static final int STATE_SUSPEND       = 6;  
	public static final int STATE_RESUME        = 7; 
	public static final int STATE_SUSPEND_UNSUPPORTED = 8; 

	public static final int SUBTITLE_OFF = -3;
	public static final int SUBTITLE_ON = -2;

	public interface onGetVbrListListener{
		public void setVbrList(List<String> vbrList, String defaultVbr);
	}
		// -------------------- Interfaces --------------------
	public interface OnInfoListener
	{
		public boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener
	{
        public void onPrepared(IMediaPlayer mp);
	}

	public interface OnCompletionListener
	{
        public void onCompletion(IMediaPlayer mp);
	}

	public interface OnBufferingUpdateListener
	{
        public void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener
	{
        public void onSeekComplete(IMediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener
	{
        /**
         * The SAR fraction scales the width for display. For example, 720x576 with sarNum 16 and
         * sarDen 15 shows as 768x576. The SAR getters return 0 when there is no video stream, so
         * check sarDen before dividing by it.
         */
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}

	public interface OnErrorListener
	{
        /*
         * return: true  - The error is handle, needn't notify user outside 
         *         false - The error is not handle, must notify user outside
         */
        public boolean onError(IMediaPlayer mp, int whatError, int extra);
	}

	public interface OnCaptureCompleteListener
	{
        public void onCaptureComplete(IMediaPlayer mp, int width, int height, int[] result);
	}

	public interface OnFileSaveListener
	{
		public void onFileSave(int result);
	}

	public interface OnTimedTextListener
	{
        public void onTimedText(IMediaPlayer mp, String text);
	}

	public interface OnRequestUpdateTexture
	{
		public void onRequestUpdateTexture();
	}

	public interface OnRawDecodeListener
	{
		/**
		 * Three buffers come with their byte lengths but only two line sizes, so img2 has no line
		 * size of its own. A row y starts at y * linesize in its buffer, and linesize may be
		 * larger than width.
		 */
		public	void onRawImageAvailable(ByteBuffer img0, int len0, ByteBuffer img1, int len1, ByteBuffer img2, int len2,
			int width, int height, int linesize0, int linesize1);
	}

	public interface onReportStatics
	{
		public void reportHttpStatics(String staticsmessage);
	}

	public interface onNotifyIsFreeStreamListener
	{
		public void notifyIsFreeStream(int streamType);
	}

	public boolean isPlayable();

    // -------------------- Methods --------------------
	 /**
	 * Sets the {@link tv.danmaku.cc.media.player.IMediaPlayer.OnPreparedListener} callback 
	 * to be invoked when the media source is ready for playback.
	 * @param listener the callback that will be run
	 */
    public void setOnPreparedListener(OnPreparedListener listener);

	/**
	 * Sets the {@link tv.danmaku.cc.media.player.IMediaPlayer.OnCompletionListener} callback 
	 * to be invoked when the end of a media source has been reached during playback.
	 * @param listener the callback that will be run
	 */
    public void setOnCompletionListener(OnCompletionListener listener);

	/**
	 * Sets the {@link tv.danmaku.cc.media.player.IMediaPlayer.OnBufferingUpdateListener} callback 
	 * to be invoked to update status in buffering a media source received through progressive HTTP download.
	 * (Download = TVBox + Player)
	 * @param listener the callback that will be run
	 * 
	 * The callback is called to report the percentage of media source being buffered and played from a 
	 * http server as media source is intermixed with demux(inner). 
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
	
	/**
	 * Sets the {@link tv.danmaku.cc.media.player.IMediaPlayer.OnSeekCompleteListener} callback 
	 * to be invoked when seeking to a position has completed.
	 * @param listener the callback that will be run
	 */
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	/**
	 * Sets the {@link tv.danmaku.cc.media.player.IMediaPlayer.OnVideoSizeChangedListener} callback 
	 * to be invoked when the video size is known or updated.
	 * @param listener the callback that will be run
	 */
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	/**
	 * Sets the {@link tv.danmaku.cc.media.player.IMediaPlayer.OnErrorListener} callback 
	 * to be invoked when error occurs during playback.
	 * @param listener the callback that will be run
	 */
    public void setOnErrorListener(OnErrorListener listener);

	/**
	 * Sets the {@link tv.danmaku.cc.media.player.IMediaPlayer.OnInfoListener} callback 
	 * to be invoked when info or warn notification.
	 * @param listener the callback that will be run
	 */
	public void setOnInfoListener(OnInfoListener listener);
	
	/**
	 * Gets the stream data source path set by setDataSource.
	 */
	public String getDataSource();
	
	
	/**
	 * Set media player audio stream type. It takes an integer from 
	 * android.media.AudioManager to identify the audio strean type used 
	 * for the play back.
	 * @param streamtype Audio stream type. 
	 */
	public void setAudioStreamType(int streamtype);

	/**
	 * Gets the milliseconds have been played after the media playback started.
	 */
	public long getCurrentPosition();

	/**
	 * Sets the data source as a http URL.
	 * @param url the name of the file to play as VOD
	 */
	public void setDataSource(String url)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

	/**
	 * Sets the VideoView which to display the video.
	 * @param sh the VideoView to use to display the video.
	 */
	public void setDisplay(SurfaceHolder sh);

	public void setSurface(Surface surface);

	/**
	 * Gets the real duration of video source we can play.
	 */
	public long getDuration();

	/**
	 * Whether media player is playing video.
	 * @return true if currently playing, false otherwise
	 */
	public boolean isPlaying();

	/**
	 * Seeks to specified time position as video is a stream(vod, live video stream).
	 * @param msec the offset in milliseconds from the start to seek to.
	 */
	public void seekTo(long msec) throws IllegalStateException;

	/**
	 * Starts playback.
	 */
	public void start() throws IllegalStateException;

	/**
	 * Stops playback. After {@Code stop} is called, it cannot play the media source 
	 * by calling {@Code start} without {@Code prepareAsync}.
	 */
	public void stop() throws IllegalStateException;

	/**
	 * Pauses playback. It's able to call {@Code start} to resume playback after 
	 * a successful call of {@Code pause}
	 */
	public void pause() throws IllegalStateException;
	
	/**
	 * Pause video output on video render(VideoView). It's able to call {@Code start} 
	 * to resume video output on the VideoView.
	 */
	public void pauseVideoDisplay()throws IllegalStateException;
	
	/**
	 * Resume video output on video render(VideoView).
	 */
	public void resumeVideoDisplay()throws IllegalStateException;
	
	/**
	 * Releases resources associated with this MediaPlayerBase object. 
	 * It is considered good practice to call this method when you're 
	 * done using the MediaPlayerBase object. This is only meaningful
	 * after call setDataSource.
	 */
	public void release();
	
	/**
	 * Resets the MediaPlayer object to its uninitialized state. After calling 
	 * this method, it will be in the same state as immediately after calling 
	 * MediaService. return to STATE_IDLE from any state.
	 */
	public void reset();

	/**
	 * Prepares the player for playback, asynchronously. After setting the 
	 * datasource and the display surface, you need to call prepareAsync(). 
	 */
	public void prepareAsync() throws IllegalStateException;

	/**
	 * Sets the volume on this player.
	 * @param leftVolume left volume scalar
	 * @param rightVolume right volume scalar
	 */
	public void setVolume(float leftVolume, float rightVolume);

	// -------------------- To migrate from MediaPlayer --------------------
	/**
     * It is unsupported for SwiftPlayer by MediaPlayer original parameter
	 * when SurfaceVideoView open vdoSurfaceView.
     * Control the behaviour when the screen is off. The supported modes
     * include {@link PowerManager#FULL_WAKE_LOCK},
     * {@link PowerManager#SCREEN_BRIGHT_WAKE_LOCK},
     * {@link PowerManager#SCREEN_DIM_WAKE_LOCK}, and
     * {@link PowerManager#PARTIAL_WAKE_LOCK}.
     * The last one is the default behavior.
     *
     * <p>If you want to keep the screen on, use of {@link android.view.SurfaceHolder#setKeepScreenOn(boolean)}
     * instead.
     *
     * <p>If the caller holds the WAKE_LOCK permission, the the wake lock
     * state of the device will be acquired by the player in this method;
     * otherwise, no wake lock is acquired.
     *
     * <p>This method may be called before and after {@link #prepareAsync()}
     * is called.
     *
     * If you may need both of player and surfaceHolder keep playing, please use
     * {@link android.view.SurfaceHolder#setKeepScreenOn(boolean)}
     * {@link tv.danmaku.cc.media.player.IMediaPlayer#setScreenOnWhilePlaying(boolean)} 
     * will be ignored.
     * Also, it keep device awake even the playback is paused now.
     *
     * @param context the Context to use
     * @param mode    the power/wake mode to set
     * @see android.os.PowerManager
     */
	 @Deprecated
	public void setWakeMode(Context context, int mode);

	/**
	 * Set a flag to keep the video displayer(VideoView or GLSurfaceView) 
	 * keep CPU alive when media player is playing video.
	 * @param screenOn
	 */
	public void setScreenOnWhilePlaying(boolean screenOn);

	/**
	 * Gets the width of video frame.
	 * @return the video width, or 0 if there is no video stream to be played.
	 */
	public int getVideoWidth();

	/**
	 * Gets the height of video frame.
	 * @return the video height, or 0 if there is no video stream to be played.
	 */
	public int getVideoHeight();

	/**
	 * Gets the SAR-Sample Aspect Ratio numerator(in fraction) of video frame.
	 * @return the video SAR Numerator, or 0 if there is no video stream to be played.
	 */
	public int getVideoSarNum();

	/**
	 * Gets the SAR-Sample Aspect Ratio denominator(in fraction) of video frame.
	 * @return the video SAR Denominator, or 0 if there is no video stream to be played.
	 */
	public int getVideoSarDen();

	/**
	 * The current state of media player.
	 * Return the state enum of the var STAT_ERROR | STAT_IDLE | STAT_PREPARING 
	 * | STAT_PREPARED | STAT_ PLAYING | STAT_PLAYING | STAT_PAUSED | 
	 * STAT_PLAYBACK_COMPLETED;
	 */
	public void setCurrentState(int stat);
	/**
	 * Returns one of the STATE_* values. The comment above lists only -1 to 5, but STATE_SUSPEND
	 * through STATE_SUSPEND_UNSUPPORTED (6 to 8) are also defined.
	 */
	public int getCurrentState();

	/**
	 * Sets a flag to enable verbose debugging message.
	 * @param log
	 */
	public void setLogEnabled(boolean log);

	/**
	 * Gets the available source length received at current time from a http server 
	 * @return the available video duration in ms
	 */
	public long getPlayableDuration();
	
	/**
	 * Gets the multi audio information of the media source, Maybe support audio change when 
	 * streams including multi audio format.
	 * @return the media stream info
	 */
	MediaInfo getMediaInfo();

    /**
     * Returns nothing, so the results can only come back through the StatInfo the caller passes
     * in. That object must exist before the call.
     */
    public void getStatInfo(StatInfo info) throws IllegalStateException;

	public void setKeepInBackground(boolean keepInBackground);
}
