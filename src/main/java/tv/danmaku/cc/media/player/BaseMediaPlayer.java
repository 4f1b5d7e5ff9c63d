/*
 * Abstract base that answers three IMediaPlayer members with fixed behaviour: every player reports
 * playable, log toggling does nothing, and the keep-in-background choice is stored.
 */
package tv.danmaku.cc.media.player;

/**
 * Defaults for the IMediaPlayer members that a concrete player does not implement itself.
 */
public abstract class BaseMediaPlayer implements IMediaPlayer {
    private boolean mKeepInBackground;

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public void setLogEnabled(boolean enable) {
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        mKeepInBackground = keepInBackground;
    }
}
