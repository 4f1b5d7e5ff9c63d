/*
 * Plays video into a TextureView inside a borderless, non-modal Dialog laid over the activity. It
 * keeps that view sized and rotated to match the dialog window, the video size, the rotation and a
 * scale mode. View and dialog work is posted to the UI thread. Window geometry, video size,
 * rotation and configuration changes all lead into updateScaleMode, which measures the window
 * through getVideoPlayerSize. The texture listener hands the inherited player a Surface, and
 * touches are forwarded to native code through the inherited handle. reset and destroy set m_view
 * and m_dialog to null, after which the UI methods here do nothing.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class VideoPlayerWindowed extends VideoPlayerMP implements View.OnTouchListener, TextureView.SurfaceTextureListener
{
	/**
	 * Only 0 to 3 pass setScaleMode; updateScaleMode treats any other stored value as exact fit.
	 */
	public static final int SM_NO_SCALE   = 0;	// 不缩放
	public static final int SM_SHOW_ALL   = 1;	// 等比缩放至完全显示
	public static final int SM_EXACT_FIT  = 2;	// 适应窗口
	public static final int SM_NO_BORDER  = 3;	// 缩放至无边框(部分区域可能显示不了)

	private Dialog				m_dialog	= null;
	private TextureView			m_view		= null;
	private int					m_scale_mode = SM_SHOW_ALL;

	public VideoPlayerWindowed(Activity activity)
	{
		super(activity);

		// Captured because inside the Runnable below, this refers to the Runnable, not the player.
		final VideoPlayerWindowed player = this;
		// The constructor returns before the dialog and view exist, so every method null-checks
		// m_dialog and m_view.
		m_context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_dialog = new Dialog(m_context, android.R.style.Theme);
				m_dialog.setCancelable(false);
				m_dialog.setCanceledOnTouchOutside(false);
				m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_view = new TextureView(m_context);
				m_dialog.setContentView(m_view);
				// Listening on the decor view lets onTouch receive ACTION_OUTSIDE, which
				// FLAG_WATCH_OUTSIDE_TOUCH below enables.
				m_dialog.getWindow().getDecorView().setOnTouchListener(player);
				WindowManager.LayoutParams pos_attr = m_dialog.getWindow().getAttributes();
				pos_attr.x = 0;
				pos_attr.y = 0;
				pos_attr.width = WindowManager.LayoutParams.MATCH_PARENT;
				pos_attr.height = WindowManager.LayoutParams.MATCH_PARENT;
				pos_attr.alpha = 1.0f;
				pos_attr.dimAmount = 0.0f;
				pos_attr.gravity = Gravity.TOP | Gravity.START;
				// FLAG_NOT_TOUCH_MODAL passes touches outside the window to the activity beneath;
				// dimAmount 0 keeps FLAG_DIM_BEHIND from darkening anything.
				pos_attr.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
								| WindowManager.LayoutParams.FLAG_DIM_BEHIND
								| WindowManager.LayoutParams.FLAG_FULLSCREEN;
				pos_attr.verticalMargin = 0.0f;
				pos_attr.horizontalMargin = 0.0f;
				m_dialog.getWindow().setAttributes(pos_attr);
				// Hides status and navigation bars; the listener re-applies this 3000 ms after any
				// system UI visibility change.
				m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
				m_view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
				{
					@Override
					public void onSystemUiVisibilityChange(int visibility)
					{
						delayedHide(AUTO_HIDE_DELAY_MILLIS);
					}
				});
				m_view.setSurfaceTextureListener(player);
			}
		});
	}

	private static final int	AUTO_HIDE_DELAY_MILLIS = 3000;
	private final static int	KITKAT_UI_OPTION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
												| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
												| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
												| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
												| View.SYSTEM_UI_FLAG_FULLSCREEN
												| View.SYSTEM_UI_FLAG_IMMERSIVE;
	private final static int	OTHER_UI_OPTION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
												| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
												| View.SYSTEM_UI_FLAG_FULLSCREEN
												| View.SYSTEM_UI_FLAG_LOW_PROFILE;
	/**
	 * Created lazily on first use; Handler() binds to the calling thread's looper, here the UI
	 * thread via the visibility listener.
	 */
	private Handler				m_hideHandler = null;
	private Runnable			m_hideRunnable = null;

	private void delayedHide(int delayMillis)
	{
		if (m_hideHandler == null) {
			m_hideHandler = new Handler();
		}
		if (m_hideRunnable == null) {
			m_hideRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (m_view != null) {
						m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
					}
				}
			};
		}
		// Removing first makes repeated changes restart the countdown instead of queuing several
		// hides.
		m_hideHandler.removeCallbacks(m_hideRunnable);
		m_hideHandler.postDelayed(m_hideRunnable, delayMillis);
	}

	public static native void nativeOnTouchInside(long handle);
	public static native void nativeOnTouchOutside(long handle);

	/**
	 * Runs on the UI thread and does nothing until the player reports a positive video width and
	 * height.
	 */
	private void updateScaleMode()
	{
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if(m_view == null || m_player == null)
						return;
					int video_width = m_player.getVideoWidth();
					int video_height = m_player.getVideoHeight();
					if(video_width <= 0 || video_height <= 0)
						return;
					Rect pos_rc = getVideoPlayerSize();
					int rotation = getRotation();
					// At 90 or 270 degrees the view is turned sideways, so the fitting rectangle
					// swaps width and height, e.g. 1920x1080 becomes 1080x1920.
					if(rotation == Surface.ROTATION_90) {
						if(pos_rc != null)
							pos_rc.set(pos_rc.left, pos_rc.top, pos_rc.left + pos_rc.height(), pos_rc.top + pos_rc.width());
						m_view.setRotation(90.0f);
					} else
					if(rotation == Surface.ROTATION_180) {
						m_view.setRotation(180.0f);
					} else
					if(rotation == Surface.ROTATION_270) {
						if(pos_rc != null)
							pos_rc.set(pos_rc.left, pos_rc.top, pos_rc.left + pos_rc.height(), pos_rc.top + pos_rc.width());
						m_view.setRotation(270.0f);
					} else {
						m_view.setRotation(0.0f);
					}
					FrameLayout.LayoutParams _params = (FrameLayout.LayoutParams)m_view.getLayoutParams();
					_params.gravity = Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL;
					// With no measurable rectangle the rotation still applies but the layout size
					// stays as it was.
					if(pos_rc != null) {
						switch(m_scale_mode)
						{
						case SM_NO_SCALE:	// 不缩放
							_params.width = video_width;
							_params.height = video_height;
							break;
						case SM_SHOW_ALL:	// 等比缩放
							// Compares aspect ratios by cross-multiplying. Window 1000x1000, video
							// 1920x1080: 1080000 < 1920000, so width 1000 and height
							// 1000*1080/1920 = 562 after integer division.
							if(pos_rc.width() * video_height < pos_rc.height() * video_width) {
								_params.width = pos_rc.width();
								_params.height = _params.width * video_height / video_width;
							} else {
								_params.height = pos_rc.height();
								_params.width = _params.height * video_width / video_height;
							}
							break;
						case SM_NO_BORDER:	// 无边框
							// Takes the opposite branch to show-all, so the view covers the
							// window; the CLIP gravity flags crop the overflow around the centre.
							if(pos_rc.width() * video_height < pos_rc.height() * video_width) {
								_params.height = pos_rc.height();
								_params.width = _params.height * video_width / video_height;
							} else {
								_params.width = pos_rc.width();
								_params.height = _params.width * video_height / video_width;
							}
							break;
						// Unknown modes fall through to exact fit.
						default:
						case SM_EXACT_FIT:	// 适应窗口
							_params.width = WindowManager.LayoutParams.MATCH_PARENT;
							_params.height = WindowManager.LayoutParams.MATCH_PARENT;
							break;
						}
						m_view.setLayoutParams(_params);
					}
				}
			});
		}
	}

	@Override
	public void destroy()
	{
		super.destroy();
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if(m_view != null) {
						m_view.setSurfaceTextureListener(null);
						m_view = null;
					}
					if(m_dialog != null) {
						m_dialog.dismiss();
						m_dialog = null;
					}
				}
			});
		}
	}

	public int getScaleMode()
	{
		return m_scale_mode;
	}

	/**
	 * Width or height of 0 or less, such as MATCH_PARENT (-1), is replaced by the activity decor
	 * view's size with that offset reset to 0. Attributes 0,0,MATCH_PARENT,MATCH_PARENT over a
	 * 1920x1080 decor give Rect(0,0,1920,1080). Returns null without a dialog, a decor view or a
	 * positive size.
	 */
	public Rect getVideoPlayerSize()
	{
		Rect result = null;
		if(m_context != null && m_dialog != null)
		{
			WindowManager.LayoutParams pos_attr = m_dialog.getWindow().getAttributes();
			int pos_x = pos_attr.x;
			int pos_y = pos_attr.y;
			int pos_w = pos_attr.width;
			int pos_h = pos_attr.height;
			View view = m_context.getWindow().peekDecorView();
			if(view != null) {
				if(pos_w <= 0) {
					pos_w = view.getWidth();
					pos_x = 0;
				}
				if(pos_h <= 0) {
					pos_h = view.getHeight();
					pos_y = 0;
				}
				if(pos_w > 0 && pos_h > 0) {
					result = new Rect(pos_x, pos_y, pos_x + pos_w, pos_y + pos_h);
				}
			}
		}
		return result;
	}

	/**
	 * True only for MATCH_PARENT in both dimensions; explicit pixel sizes equal to the screen
	 * still give false.
	 */
	public boolean isVideoPlayerFullScreen()
	{
		boolean result = false;
		if(m_dialog != null) {
			WindowManager.LayoutParams window_params = m_dialog.getWindow().getAttributes();
			if(window_params.width == WindowManager.LayoutParams.MATCH_PARENT
			&& window_params.height == WindowManager.LayoutParams.MATCH_PARENT) {
				result = true;
			}
		}
		return result;
	}

	public void onConfigurationChanged(Activity activity, Configuration conf)
	{
		// Handler() needs a looper on the calling thread; the call runs 33 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				updateScaleMode();
			}
		}, 33);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		super.onPrepared(mp);

		// Re-applies the current mode now that the player is prepared, then shows the view and
		// dialog.
		setScaleMode(m_scale_mode);

		if(m_view != null) {
			m_view.setVisibility(View.VISIBLE);
		}
		if(m_dialog != null) {
			m_dialog.show();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		if(m_player != null) {
			// Each call wraps the texture in a new Surface; the size-changed callback does the
			// same.
			m_player.setSurface(new Surface(surface));
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		if(m_player != null) {
			m_player.setSurface(null);
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		if(m_player != null) {
			m_player.setSurface(new Surface(surface));
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}

	@Override public boolean onTouch(View v, MotionEvent event) 
	{
		// Nothing is sent to native code while m_handle is 0; only ACTION_DOWN and ACTION_OUTSIDE
		// are forwarded.
		synchronized(this) {
			if(m_handle != 0) {
				switch(event.getActionMasked())
				{
				case MotionEvent.ACTION_DOWN:
					nativeOnTouchInside(m_handle);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					nativeOnTouchOutside(m_handle);
					break;
				}
			}
		}
		// performClick runs for every event, and its result decides whether the touch is consumed.
		return v.performClick();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		super.onVideoSizeChanged(mp, width, height);
		updateScaleMode();
	}

	/**
	 * Restores full-window position and size, matching the constructor's initial attributes.
	 */
	public void requestVideoPlayerFullScreen()
	{
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if(m_dialog != null) {
						WindowManager.LayoutParams pos_attr = m_dialog.getWindow().getAttributes();
						pos_attr.x = 0;
						pos_attr.y = 0;
						pos_attr.width = WindowManager.LayoutParams.MATCH_PARENT;
						pos_attr.height = WindowManager.LayoutParams.MATCH_PARENT;
						m_dialog.getWindow().setAttributes(pos_attr);
						updateScaleMode();
					}
				}
			});
		}
	}

	@Override
	public void reset()
	{
		// After the base reset, detaches the texture listener and dismisses the dialog exactly as
		// destroy does.
		super.reset();
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if(m_view != null) {
						m_view.setSurfaceTextureListener(null);
						m_view = null;
					}
					if(m_dialog != null) {
						m_dialog.dismiss();
						m_dialog = null;
					}
				}
			});
		}
	}

	@Override
	public void setRotation(int rotation)
	{
		super.setRotation(rotation);
		updateScaleMode();
	}

	public void setScaleMode(int scale_mode)
	{
		// Out-of-range values are ignored and leave the current mode in place.
		if(scale_mode >= 0 && scale_mode <= 3) {
			m_scale_mode = scale_mode;
			updateScaleMode();
		}
	}

	/**
	 * A width or height of 0 or less is measured as the activity's size by getVideoPlayerSize.
	 */
	public void setVideoPlayerSize(final int x, final int y, final int width, final int height)
	{
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if(m_dialog != null) {
						WindowManager.LayoutParams pos_attr = m_dialog.getWindow().getAttributes();
						pos_attr.x = x;
						pos_attr.y = y;
						pos_attr.width = width;
						pos_attr.height = height;
						m_dialog.getWindow().setAttributes(pos_attr);
						updateScaleMode();
					}
				}
			});
		}
	}

	/**
	 * hide keeps the dialog so it can be shown again, unlike the dismiss in reset and destroy.
	 */
	public void show(final boolean bShow)
	{
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if(m_view != null) {
						m_view.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
					}
					if(m_dialog != null) {
						if(bShow) {
							m_dialog.show();
						} else {
							m_dialog.hide();
						}
					}
				}
			});
		}
	}
}
