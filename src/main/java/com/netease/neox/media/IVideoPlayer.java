/*
 * Player contract covering lifecycle, playback control and queries. open takes a path and reports
 * success as a boolean, and seekTo takes milliseconds.
 */
package com.netease.neox.media;

/**
 * A video player driven from native code through the media plug-in.
 */
public interface IVideoPlayer
{
	void destroy();

	void onResume();

	void onStop();

	void setHandle(long handle);

	int getRotation();

	void setRotation(int rotation);

	int getCurrentPosition();

	int getDuration();

	int getVideoHeight();

	int getVideoWidth();

	boolean isLooping();

	boolean isPlaying();

	boolean isSeeking();

	boolean open(String path);

	void pause();

	void prepare();

	void prepareAndStart();

	void reset();

	void seekTo(int msec);

	void setLooping(boolean looping);

	void setVolume(float volume);

	void start();

	void stop();
}
