/*
 * Wraps an Android MediaPlayer and forwards its prepared, completion, error, seek and size events
 * to native code through the handle. Control calls are posted to the activity's UI thread and
 * return at once, while open, the getters, setLooping and setVolume run on the caller's thread.
 * Callbacks lock on this and check the handle, so once destroy zeroes it no event reaches native
 * code. MediaPlayer needs open to set a data source before prepare or prepareAndStart, and
 * preparation to finish before start or seekTo.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerMP extends VideoPlayerBase implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener {
    /**
     * Last size sent to native code. Reset and destroy zero these, so the first size after them is
     * always sent again.
     */
    private int m_width = 0;
    private int m_height = 0;

    MediaPlayer m_player = null;
    /**
     * Set by prepareAndStart and cleared by prepare; onPrepared clears it again, so one
     * preparation starts playback at most once.
     */
    private boolean m_start_after_prepare = false;
    /**
     * Seeks issued but not yet completed: seekTo adds one and onSeekComplete takes one away while
     * a handle is set. Atomic because isSeeking may run on another thread.
     */
    private AtomicInteger m_seeking_count = new AtomicInteger(0);

    public VideoPlayerMP(Activity ctx) {
        super(ctx);
        m_context = ctx;
        m_player = new MediaPlayer();
        m_player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        // All five listeners are this object, so MediaPlayer events arrive at the callback methods
        // below.
        m_player.setOnPreparedListener(this);
        m_player.setOnCompletionListener(this);
        m_player.setOnVideoSizeChangedListener(this);
        m_player.setOnSeekCompleteListener(this);
        m_player.setOnErrorListener(this);
    }

    /**
     * The handle is cleared at once on the calling thread, so a callback running before the posted
     * release sees zero. Nulling m_player makes any later posted task skip its work.
     */
    public void destroy() {
        super.destroy();
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_player != null) {
                        m_player.reset();
                        m_player.release();
                        m_player = null;
                    }
                    m_width = 0;
                    m_height = 0;
                }
            });
        }
    }

    public int getCurrentPosition() {
        // Reads the field once because destroy may null it on the UI thread between a check and
        // the call.
        MediaPlayer player = m_player;
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        MediaPlayer player = m_player;
        return player != null ? player.getDuration() : 0;
    }

    public int getVideoHeight() {
        MediaPlayer player = m_player;
        return player != null ? player.getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        MediaPlayer player = m_player;
        return player != null ? player.getVideoWidth() : 0;
    }

    public boolean isLooping() {
        MediaPlayer player = m_player;
        return  player != null ? player.isLooping() : false;
    }

    /**
     * MediaPlayer throws IllegalStateException here in some states; that case is reported as not
     * playing.
     */
    public boolean isPlaying() {
        MediaPlayer player = m_player;
        if (player != null) {
            try {
                return player.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isSeeking() {
        return m_seeking_count.get() > 0;
    }

    /**
     * Runs on the caller's thread. A string with a scheme parses as absolute and goes through the
     * Uri; a plain path such as movies/intro.mp4 is read as a file if it exists, otherwise as an
     * asset. Returns true only when a data source was set.
     */
    public boolean open(String source) {
        if (m_player != null) {
            try {
                // Absolute URI first, then a local file, then a bundled asset.
                Uri uri = Uri.parse(source);
                if (uri != null && uri.isAbsolute()) {
                    m_player.setDataSource(m_context, uri);
                } else {
                    File file = new File(source);
                    if (file.exists()) {
                        // The stream is closed when this block ends, after setDataSource has taken
                        // its descriptor.
                        try (FileInputStream stream = new FileInputStream(file)) {
                            m_player.setDataSource(stream.getFD());
                        }
                    } else {
                        // Offset and length pick the asset's bytes out of the descriptor. A
                        // missing asset throws FileNotFoundException, caught below, giving false.
                        try (AssetFileDescriptor afd = m_context.getAssets().openFd(source)) {
                            m_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        }
                    }
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Posted, so the player may still be playing when this returns.
     */
    public void pause() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_player != null) {
                        try {
                            m_player.pause();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void prepare() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_player != null) {
                        try {
                            // Cleared so that an earlier prepareAndStart does not start playback
                            // when this preparation ends.
                            m_start_after_prepare = false;
                            m_player.prepareAsync();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void prepareAndStart() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_player != null) {
                        try {
                            m_start_after_prepare = true;
                            m_player.prepareAsync();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Native code hears of completion only while a handle is set.
     */
    public void onCompletion(MediaPlayer mp) {
        synchronized (this) {
            if (m_handle != 0)
                nativeOnCompletion(m_handle);
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized (this) {
            if (m_handle != 0)
                nativeOnError(m_handle, what, extra);
        }

        // Returning false tells MediaPlayer the error was not handled, so it also calls
        // onCompletion.
        return false;
    }

    /**
     * Native code is told first, then playback starts if prepareAndStart asked for it. With a zero
     * handle nothing starts.
     */
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            if (m_handle != 0) {
                nativeOnPrepared(m_handle);
                if (m_start_after_prepare) {
                    m_start_after_prepare = false;
                    try {
                        mp.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void onSeekComplete(MediaPlayer mp) {
        synchronized (this) {
            if (m_handle != 0) {
                nativeOnSeekComplete(m_handle);
                m_seeking_count.decrementAndGet();
            }
        }
    }

    /**
     * A size is sent only when it differs: 1280x720 reported twice reaches native code once.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        synchronized (this) {
            if (m_handle != 0 && (m_width != width || m_height != height)) {
                m_width = width;
                m_height = height;
                nativeOnVideoSizeChanged(m_handle, width, height);
            }
        }
    }

    /**
     * Reset returns the player to idle, so open must set a data source again before the next
     * prepare.
     */
    public void reset() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_player != null) {
                        m_player.reset();
                    }
                    m_width = 0;
                    m_height = 0;
                }
            });
        }
    }

    public void seekTo(final int msec) {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_player != null) {
                        try {
                            // The count goes up only after seekTo returns; a seek that throws is
                            // not counted.
                            m_player.seekTo(msec);
                            m_seeking_count.incrementAndGet();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Applied directly on the calling thread, not posted.
     */
    public void setLooping(boolean looping) {
        MediaPlayer player = m_player;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * One value sets both left and right channels.
     */
    public void setVolume(float volume) {
        synchronized (this) {
            MediaPlayer player = m_player;
            if (player != null) {
                player.setVolume(volume, volume);
            }
        }
    }

    public void start() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_player != null) {
                        try {
                            m_player.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * After stop, MediaPlayer needs another prepare before start can play.
     */
    public void stop() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_player != null) {
                        try {
                            m_player.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
