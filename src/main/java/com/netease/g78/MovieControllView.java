/*
 * Wraps a video surface with an overlay of controls inflated from one layout: a play/pause icon, a
 * seek bar, a full-screen button and a close button. Touches on the view fade the control bar in
 * or out through show and hide. These post or cancel two delayed runnables, so only the latest
 * request takes effect. A once-a-second runnable started by startMoveRunnable copies the player
 * position into the seek bar. The enableControl flag gates the touch handling, fades, progress
 * updates and ticker, and it decides which buttons refreshControlViewsVisibility shows.
 */
package com.netease.g78;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class MovieControllView extends FrameLayout {

    /**
     * Progress ticker that keeps itself going by reposting on this view every second until
     * stopMoveRunnable removes it.
     */
    class MovePlayRunnable implements Runnable {

        MovePlayRunnable() {}

        @Override
        public void run() {
            if (mediaPlayer != null) {
                setProgress(mediaPlayer.getCurrentPosition());
            } else {
                // With no player attached the bar just advances by 1000 per tick. Since
                // setProgress drops values above the max, with max 5500 the bar stops at 5000
                // because 6000 is rejected.
                setProgress(mViewSeekbar.getProgress() + 1000);
            }

            postDelayed(movePlayRunnable, 1000);
        }
    }

    ImageView mViewClose;

    ImageView mViewControl;

    LinearLayout mViewController;

    ImageView mViewFull;

    SeekBar mViewSeekbar;

    SurfaceView mViewSurface;

    MediaPlayer mediaPlayer;

    MovePlayRunnable movePlayRunnable;

    /**
     * Tracks the requested controller state, not the animation: it flips as soon as a fade starts.
     */
    boolean isShow = true;

    /**
     * When false, touches, fades, progress updates and the ticker are all ignored and the controls
     * are made invisible.
     */
    boolean enableControl = true;

    /**
     * Set only by play and pause; nothing in this class reads it.
     */
    boolean isPlaying = false;

    public MovieControllView(Context context) {
        this(context, null);
    }

    public MovieControllView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieControllView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before initView, or every findViewById lookup
        // returns null.
        inflate(context, R.layout.layout_movie_view, this);
        initView();
    }

    private void initView() {
        mViewSurface = findViewById(R.id.view_surface);
        mViewClose = findViewById(R.id.iv_close);
        mViewControl = findViewById(R.id.view_control);
        mViewSeekbar = findViewById(R.id.view_seekbar);
        mViewFull = findViewById(R.id.view_full);
        mViewController = findViewById(R.id.layout_controller);
    }

    /**
     * Scales the video to fit inside the measured view while keeping its aspect ratio, using the
     * larger of the two side ratios. Example: a 1920x1080 video in a 1080x1920 view gives scale
     * max(1.778, 0.5625) = 1.778, so the surface becomes 1080x608. The view must already be
     * measured for this to work.
     */
    public void adjustVideoSize(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        int mWindowWidth = getMeasuredWidth();
        int mWindowHeight = getMeasuredHeight();
        float scale;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scale =
                    Math.max(((float) videoWidth) / mWindowWidth, ((float) videoHeight) / mWindowHeight);
        } else {
            // In landscape each video side is compared against the matching view side.
            scale =
                    Math.max(((float) videoWidth) / mWindowWidth, ((float) videoHeight) / mWindowHeight);
        }
        // 设置surfaceView的布局参数
        int lp_w = (int) Math.ceil(videoWidth / scale);
        int lp_h = (int) Math.ceil(videoHeight / scale);
        // The cast requires the surface to carry FrameLayout params, so its parent in the layout
        // must be a FrameLayout.
        LayoutParams lp = (LayoutParams) mViewSurface.getLayoutParams();
        lp.width = lp_w;
        lp.height = lp_h;
        mViewSurface.setLayoutParams(lp);
    }

    int getScreenHeight() {
        // The view's context must be an Activity, otherwise this cast throws. The decor view's
        // size stands in for the screen size.
        return ((Activity) getContext()).getWindow().getDecorView().getHeight();
    }

    int getScreenWidth() {
        return ((Activity) getContext()).getWindow().getDecorView().getWidth();
    }

    Runnable delayShowRunnable = new Runnable() {
        @Override
        public void run() {
            show(0);
        }
    };

    Runnable delayHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(0);
        }
    };

    /**
     * Cancels any pending show first, so an earlier delayed show cannot undo this hide. A positive
     * delay replaces any earlier pending hide instead of stacking with it.
     */
    void hide(long delay) {
        if (enableControl) {
            removeCallbacks(delayShowRunnable);
            if (delay > 0) {
                removeCallbacks(delayHideRunnable);
                postDelayed(delayHideRunnable, delay);
            } else {
                mViewController.animate()
                        .alpha(0)
                        .setDuration(800)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                isShow = false;
            }
        }
    }

    boolean isFullScreen() {
        // Full screen means this view exactly matches the decor view in both dimensions.
        return getWidth() == getScreenWidth() && getHeight() == getScreenHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!enableControl) {
            return super.onInterceptTouchEvent(ev);
        }
        // A press toggles the bar, and each release schedules a hide 3 seconds later. A tap on
        // hidden controls therefore leaves them visible for about 3 seconds. The event is only
        // observed here, and interception is left to the superclass so the child buttons still get
        // it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isShow) {
                    show(0);
                } else {
                    hide(0);
                }
                break;
            case MotionEvent.ACTION_UP:
                hide(3000);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshControlViewsVisibility();
    }

    void pause() {
        isPlaying = false;
        mViewControl.setImageResource(R.drawable.ic_media_play);
    }

    void play() {
        isPlaying = true;
        mViewControl.setImageResource(R.drawable.ic_media_pause);
    }

    void refreshControlViewsVisibility() {
        // Posted so the check runs after the current layout pass, when getWidth and getHeight
        // reflect the new size.
        post(new Runnable() {
            @Override
            public void run() {
                if (!enableControl) {
                    mViewClose.setVisibility(View.INVISIBLE);
                    mViewController.setVisibility(View.INVISIBLE);
                } else {
                    mViewController.setVisibility(View.VISIBLE);
                    mViewFull.setVisibility(isFullScreen() ? View.GONE : View.VISIBLE);
                    mViewClose.setVisibility(isFullScreen() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    public void setControlMode(boolean enableControl) {
        this.enableControl = enableControl;
        refreshControlViewsVisibility();
    }

    void setMediaPlayer(MediaPlayer mMediaPlayer) {
        this.mediaPlayer = mMediaPlayer;
    }

    void setProgress(int progress) {
        if (enableControl) {
            // Values above the seek bar's max are discarded rather than clamped.
            if (progress <= mViewSeekbar.getMax()) {
                mViewSeekbar.setProgress(progress);
            }
        }
    }

    void show(long delay) {
        if (enableControl) {
            removeCallbacks(delayHideRunnable);
            if (delay > 0) {
                removeCallbacks(delayShowRunnable);
                postDelayed(delayShowRunnable, delay);
            } else {
                mViewController.animate()
                        .alpha(1)
                        .setDuration(800)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                isShow = true;
            }
        }
    }

    void startMoveRunnable() {
        if (enableControl) {
            if (movePlayRunnable == null) {
                movePlayRunnable = new MovePlayRunnable();
            }
            // Clearing pending posts first keeps a single tick chain alive, even when start is
            // called repeatedly.
            stopMoveRunnable();
            postDelayed(movePlayRunnable, 1000);
        }
    }

    void stopMoveRunnable() {
        if (enableControl) {
            removeCallbacks(movePlayRunnable);
        }
    }
}
