/*
 * Drives a camera through the legacy android.hardware.Camera API, opened by index and read once
 * for parameters, orientation and facing. Preview goes either into the SurfaceTexture bound by
 * bindTexture, or, with no texture id, into a pair of byte arrays that onPreviewFrame swaps under
 * m_sync. Readers take the latest frame with lockBuffer and must call unlockBuffer afterwards.
 * Size changes only edit the cached m_params, which are applied in startPreview, so setPreviewSize
 * must come before it; onStop and onResume pause and restart a running preview.
 */
package com.netease.neox.media.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.netease.neox.NXLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("deprecation")
public class HWCamera extends HWCameraBase implements android.hardware.Camera.PreviewCallback {

    public static int getCameraCount() {
        return android.hardware.Camera.getNumberOfCameras();
    }

    public static int getCameraFacing(int index) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(index, info);
        return info.facing;
    }

    public static IHWCamera openCamera(Activity activity, int index) {
        android.hardware.Camera camera = null;
        try {
            camera = android.hardware.Camera.open(index);
        } catch (Exception e) {
            NXLog.logException(e);
            return null;
        }

        return new HWCamera(camera, activity, index);
    }

    /**
     * Takes ownership of an already opened camera; m_params is a snapshot edited locally and
     * pushed back only in startPreview.
     */
    private HWCamera(android.hardware.Camera camera, Activity activity, int index) {
        super(activity, index);

        m_camera = camera;
        m_params = m_camera.getParameters();

        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(index, info);
        m_orientation = info.orientation;
        m_facing = info.facing;
    }

    @Override
    public boolean bindTexture(int texture_id) {
        // If the preview texture cannot be attached, the whole camera is closed and false is
        // returned, so the instance cannot be reused afterwards.
        if (super.bindTexture(texture_id)) {
            try {
                m_camera.setPreviewTexture(getTexture());
                return true;
            } catch (IOException e) {
                NXLog.logException(e);
                close();
            }
        }

        return false;
    }

    @Override
    public void close() {
        // Synchronizes on the same monitor as the base class's onFrameAvailable and updateTexture,
        // so the texture is not released while a frame is being latched.
        synchronized (this) {
            if (m_camera != null) {
                m_camera.stopPreview();
                m_camera.release();
                m_camera = null;
            }

            destroyTexture();

            m_preview_buffer = null;
            m_is_preview_started = false;
            m_is_stopped = false;
        }
    }

    @Override
    public int getFacing() {
        return m_facing;
    }

    @Override
    public int[] getPreviewSize() {
        android.hardware.Camera.Size size = m_params.getPreviewSize();
        int[] output = new int[] {size.width, size.height};
        return output;
    }

    @Override
    int getSensorOrientation() {
        return m_orientation;
    }

    @Override
    public int[] getSupportedPreviewSizes() {
        List<android.hardware.Camera.Size> sizes = m_params.getSupportedPreviewSizes();
        int[] supported_sizes = null;

        if (sizes.size() > 0) {
            supported_sizes = new int[sizes.size() * 2];
            for (int i = 0; i < sizes.size(); ++i) {
                supported_sizes[i * 2 + 0] = sizes.get(i).width;
                supported_sizes[i * 2 + 1] = sizes.get(i).height;
            }
        }

        return supported_sizes;
    }

    @Override
    public byte[] lockBuffer() {
        m_sync.lock();
        byte[] buffer = m_cache_buffer;
        if (buffer == null) {
            m_sync.unlock();
            return null;
        }
        return buffer;
    }

    @Override
    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
        // The buffer just filled becomes the cache that readers see, and the previous cache is
        // handed back to the camera, so exactly one buffer is queued for the next frame.
        m_sync.lock();
        byte[] temp_buffer = m_preview_buffer;
        m_preview_buffer = m_cache_buffer;
        m_cache_buffer = temp_buffer;
        m_sync.unlock();

        m_camera.addCallbackBuffer(m_preview_buffer);

        previewReady();
    }

    @Override
    public void onResume() {
        if (m_is_preview_started && m_camera != null && m_is_stopped) {
            if (getTextureId() == 0) {
                m_camera.addCallbackBuffer(null);
                m_camera.setPreviewCallbackWithBuffer(this);
            }

            m_camera.startPreview();

            m_is_stopped = false;
        }
    }

    @Override
    public void onStop() {
        if (m_camera != null && m_is_preview_started) {
            m_camera.stopPreview();
            m_is_stopped = true;
        }
    }

    @Override
    public boolean setPreviewSize(int width, int height) {
        for (android.hardware.Camera.Size size : m_params.getSupportedPreviewSizes()) {
            if (width == size.width && height == size.height) {
                m_params.setPreviewSize(width, height);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean startPreview() {
        // Returns false if preview is already running or the camera was closed.
        if (!m_is_preview_started && m_camera != null) {
            m_camera.setParameters(m_params);

            if (getTextureId() <= 0) {
                android.hardware.Camera.Size size = m_params.getPreviewSize();
                // Sized from the preview format, e.g. 640x480 with a 12-bit-per-pixel format such
                // as NV21 gives 640*480*12/8 = 460800 bytes.
                int buffer_size = size.width * size.height * ImageFormat.getBitsPerPixel(m_params.getPreviewFormat()) / 8;
                m_preview_buffer = new byte[buffer_size];
                m_cache_buffer = new byte[buffer_size];

                m_camera.addCallbackBuffer(m_preview_buffer);
                m_camera.setPreviewCallbackWithBuffer(this);
            }

            m_camera.startPreview();

            m_is_preview_started = true;

            return true;
        }

        return false;
    }

    @Override
    public void stopPreview() {
        if (m_camera != null) {
            m_camera.stopPreview();
        }

        // Cleared even when the camera is already closed, so a later startPreview is not refused
        // by this flag.
        m_is_preview_started = false;
    }

    @Override
    public void unlockBuffer() {
        m_sync.unlock();
    }

    private android.hardware.Camera m_camera;
    private android.hardware.Camera.Parameters m_params;

    private boolean m_is_preview_started = false;
    /**
     * True only between onStop and onResume of a started preview; onResume restarts nothing unless
     * it is set.
     */
    private boolean m_is_stopped = false;

    private byte[] m_preview_buffer = null;
    private byte[] m_cache_buffer = null;

    private int m_orientation = 0;
    private int m_facing = 0;

    private final ReentrantLock m_sync = new ReentrantLock();

}
