/*
 * Holds what both camera implementations share: the activity, the camera index, the SurfaceTexture
 * bound to a GL texture id, and a preview-ready flag. onFrameAvailable marks the texture as having
 * a new frame and updateTexture latches it, both synchronized on the instance. getRotation
 * combines display rotation with the subclass's sensor orientation and facing.
 */
package com.netease.neox.media.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

public abstract class HWCameraBase implements IHWCamera, SurfaceTexture.OnFrameAvailableListener {

    HWCameraBase(Activity activity, int index) {
        m_activity = activity;
        m_index = index;
    }

    @Override
    public boolean bindTexture(int texture_id) {
        m_texture_id = texture_id;
        // A SurfaceTexture is created for any id, but the frame listener is attached only for a
        // positive id, so only real textures drive updateTexture.
        m_texture = new SurfaceTexture(m_texture_id);

        if (m_texture_id > 0) {
            m_texture.setOnFrameAvailableListener(this);
        }

        return true;
    }

    void destroyTexture() {
        if (m_texture != null) {
            m_texture.release();
            m_texture = null;
        }
    }

    Activity getActivity() {
        return m_activity;
    }

    @Override
    public int getIndex() {
        return m_index;
    }

    @Override
    public int getRotation() {
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
        }

        // Returns quarter turns 0 to 3; e.g. a front camera at 270 with the display at 90 gives
        // (270+90)%360 = 0, and a back camera at 90 with the display at 270 gives (90-270+360)%360
        // = 180, so 2.
        int sensor_orientation = getSensorOrientation();
        int result;
        if (getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (sensor_orientation + degrees) % 360;
        } else {
            result = (sensor_orientation - degrees + 360) % 360;
        }

        return result / 90;
    }

    /**
     * Subclasses override this; the default of 0 treats the sensor as unrotated.
     */
    int getSensorOrientation() {
        return 0;
    }

    SurfaceTexture getTexture() {
        return m_texture;
    }

    int getTextureId() {
        return m_texture_id;
    }

    @Override
    public boolean isPreviewReady() {
        return m_is_preview_ready;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            m_update_texture = true;

            previewReady();
        }
    }

    void previewReady() {
        // Stays true once set; nothing in this class clears it.
        m_is_preview_ready = true;
    }

    @Override
    public void updateTexture() {
        synchronized (this) {
            // Latches only when a frame was signalled and the texture still exists; several
            // notifications between calls collapse into one updateTexImage.
            if (m_texture_id > 0 && m_update_texture && m_texture != null) {
                m_texture.updateTexImage();
                m_update_texture = false;
            }
        }
    }

    private Activity m_activity;
    private boolean m_is_preview_ready;
    private int m_index;
    private int m_texture_id = 0;
    private SurfaceTexture m_texture = null;
    private boolean m_update_texture = false;
}
