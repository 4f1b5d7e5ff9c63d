package com.netease.unisdk.ngvoice2.player;

import android.media.MediaPlayer;

import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceManager;
import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.task.TaskExecutor;

import java.io.FileInputStream;

/**
 * Plays one local audio file at a time through a MediaPlayer and reports the outcome to the
 * manager's callback on the UI thread. start builds a fresh player and calls prepare(); the
 * prepared listener applies the volume and then either seeks, whose completion starts playback, or
 * starts at once, and only then is mPlaying set. Completion, playback errors and setup exceptions
 * all call stop() and then onPlaybackFinish, so the manager's whenPlayStop runs before the
 * callback is queued.
 */
public class VoicePlayer {

    private static final String TAG = "player";

    private MediaPlayer mPlayer;
    private boolean mPlaying;
    private String mVoiceFilePath;
    private NgVoiceManager mNgVoiceManager;

    public VoicePlayer(NgVoiceManager manager) {
        mNgVoiceManager = manager;
    }

    /**
     * mVoiceFilePath is read when the runnable runs on the UI thread, not when it is posted, and
     * the third argument is always 0; nothing is posted if the manager has no callback.
     */
    private void onPlaybackFinish(final boolean success) {
        final NgVoiceCallback callback = mNgVoiceManager.getCallback();
        if (callback != null) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onPlaybackFinish(success, mVoiceFilePath, 0);
                }
            });
        }
    }

    /**
     * 播放暂停
     */
    public void pause() {
        // Pauses only while mPlaying is true, which happens only after playback has begun; the
        // flag stays true, so setVolume still applies while paused.
        if (mPlaying) {
            mPlayer.pause();
        }
    }

    /**
     * 播放继续
     */
    public void resume() {
        mPlayer.start();
    }

    /**
     * 播放定位，单位：毫秒
     */
    public void seekTo(int seek) {

        mPlayer.seekTo(seek);

        // Playback restarts only from this listener, so a completed seek, whether it comes from
        // start() or from a direct call, resumes playing and sets mPlaying.
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                L.d(TAG, "onSeekComplete");

                mPlayer.start();
                mPlaying = true;
            }
        });
    }

    /**
     * 播放音量设置
     */
    public void setVolume(float volume) {
        if (mPlaying) {
            mPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 开始播放
     */
    public void start(final String filePath, final int seek, final float volume) {
        // A start while already playing is ignored without any callback; mPlaying turns true only
        // once playback has begun, not during preparation.
        if (mPlaying) {
            // 如果在播放，直接返回
            return;
        }

        L.d(TAG, "startPlay : [%s # %d]", filePath, seek);

        mVoiceFilePath = filePath;
        FileInputStream fis = null;
        try {
            mPlayer = new MediaPlayer();

            fis = new FileInputStream(filePath);
            mPlayer.reset();
            // MediaPlayer keeps its own copy of the descriptor, so closing fis in the finally
            // block once setDataSource has returned does not cut off playback.
            mPlayer.setDataSource(fis.getFD());
            // 设置监听
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    L.d(TAG, "onCompletion");
                    stop();
                    onPlaybackFinish(true);
                }
            });

            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    L.e(TAG, "play onError what = %d,extra = %d", what,
                            extra);
                    stop();
                    onPlaybackFinish(false);
                    return false;
                }
            });

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaplayer) {

                    L.d(TAG, "onPrepared");

                    if (volume > 0.0f) {
                        mPlayer.setVolume(volume, volume);
                    }

                    if (seek > 0) {
                        seekTo(seek);
                    } else {
                        mPlayer.start();

                        mPlaying = true;
                    }
                }
            });

            mPlayer.prepare();
        } catch (final Exception e) {
            // Covers a missing file, a bad data source or a failed prepare(): the player is
            // released and the callback gets success=false.
            L.e(TAG, "startPlay Exception : " + e.getMessage());
            stop();
            onPlaybackFinish(false);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (final Exception e) {
                    L.e(TAG, "startPlay close Exception : " + e.getMessage());
                }
            }
        }

    }

    /**
     * 停止播放
     */
    public void stop() {
        // Does nothing when no player exists, so repeated stop() calls notify the manager only
        // once; the flag and the reference are cleared even if stop() or release() throws.
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
            } catch (final Exception e) {
                L.e(TAG, "stopPlay Exception : " + e.getMessage());
            }
            mPlaying = false;
            mPlayer = null;
            mNgVoiceManager.whenPlayStop(mVoiceFilePath);
        }
    }
}
