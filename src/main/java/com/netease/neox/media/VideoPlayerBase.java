/*
 * Base for video players that report playback events to native code through a long handle, which
 * destroy sets to zero so subclasses can check it before calling native code. onStop remembers the
 * position and pauses only if playing, and onResume later restarts from that position. Subclasses
 * supply the playback methods these rely on.
 */
package com.netease.neox.media;

import android.app.Activity;

public abstract class VideoPlayerBase implements IVideoPlayer {

    Activity m_context;
    long m_handle = 0;
    private int m_rotation = 0;
    private boolean m_is_playing_when_stop = false;
    private int m_playing_time = 0;

    public VideoPlayerBase(Activity ctx) {
        m_context = ctx;
    }

    public void destroy() {
        setHandle(0);
    }

    public int getRotation() {
        return m_rotation;
    }

    /**
     * Start is issued before the seek, and the flag is always cleared so a second resume without a
     * new stop does nothing.
     */
    public void onResume() {
        if (m_is_playing_when_stop) {
            start();
            seekTo(m_playing_time);
        }
        m_is_playing_when_stop = false;
    }

    public void onStop() {
        if (isPlaying()) {
            m_is_playing_when_stop = true;
            m_playing_time = getCurrentPosition();
            pause();
        }
    }

    /**
     * Writes are under the same lock that subclass callbacks hold, so a callback never reads the
     * handle halfway through a change.
     */
    public void setHandle(long handle) {
        synchronized (this) {
            m_handle = handle;
        }
    }

    public void setRotation(int rotation) {
        m_rotation = rotation;
    }

    public static native void nativeOnCompletion(long handle);
    public static native void nativeOnError(long handle, int what, int extra);
    public static native void nativeOnPrepared(long handle);
    public static native void nativeOnSeekComplete(long handle);
    public static native void nativeOnVideoSizeChanged(long handle, int w, int h);
    public static native void nativeRotate(float matrix[], int rotation);
}
