/*
 * Renders MediaPlayer video into an OpenGL texture. bindTexture wraps a caller-supplied texture id
 * in a SurfaceTexture and gives its Surface to m_player. Frame callbacks only set a flag;
 * updateTexture, called on the thread with the GL context current, latches the newest frame and
 * returns its transform flipped vertically and rotated.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class VideoPlayerTextured extends VideoPlayerMP implements
		SurfaceTexture.OnFrameAvailableListener {

	private boolean m_update_texture = false;
	private int m_texture_id = 0;
	private float[] m_transform;
	private SurfaceTexture m_surface_texture = null;

	public VideoPlayerTextured(Activity ctx) {
		super(ctx);

		m_transform = new float[16];
	}

	/**
	 * Binds only once: it returns false when there is no player, a texture is already bound, or
	 * the id is 0.
	 */
	public boolean bindTexture(int texture_id) {
		synchronized (this) {
			if (m_player != null) {
				if (m_texture_id == 0 && texture_id != 0) {
					try {
						m_surface_texture = new SurfaceTexture(texture_id);

						m_texture_id = texture_id;

						Surface surface = new Surface(m_surface_texture);
						m_player.setSurface(surface);
						surface.release();

						m_surface_texture.setOnFrameAvailableListener(this);

						return true;
					} catch (Surface.OutOfResourcesException e) {
						e.printStackTrace();
					}
				}
			}

			return false;
		}
	}

	@Override
	public void destroy() {
		super.destroy();

		// release texture
		if (m_surface_texture != null) {
			m_surface_texture.release();
		}

		m_surface_texture = null;
	}

	public boolean isTextureBound() {
		return m_texture_id != 0;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (this) {
			m_update_texture = true;
		}
	}

	/**
	 * Returns null until a texture is bound; the same array is reused, so each call overwrites the
	 * previous result.
	 */
	public float[] updateTexture() {
		synchronized (this) {
			if (m_update_texture && m_surface_texture != null) {
				m_surface_texture.updateTexImage();
				m_update_texture = false;
			}

			if (m_surface_texture != null) {
				m_surface_texture.getTransformMatrix(m_transform);

				// flip the vertical axis of the texture transform
				m_transform[4] = -m_transform[4];
				m_transform[5] = -m_transform[5];
				m_transform[6] = -m_transform[6];
				m_transform[7] = -m_transform[7];

				// Applies getRotation() quarter turns after the flip.
				nativeRotate(m_transform, getRotation());

				return m_transform;
			}

			return null;
		}
	}
}
