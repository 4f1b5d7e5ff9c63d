/*
 * Drives a camera through the camera2 API, where opening and session setup finish asynchronously
 * on the main looper. openCamera requests the device and holds m_cameraOpenCloseLock until
 * m_stateCallback reports, and onOpened stores the device. startPreview waits briefly for it, then
 * builds a capture session targeting either the bound texture's Surface or a one-image YUV
 * ImageReader, and onConfigured issues the repeating preview request. ImageReader frames are
 * converted to NV21 into two arrays swapped under m_sync and read through lockBuffer and
 * unlockBuffer. onStop closes the device but leaves the preview flags set, so onResume reopens it
 * and onOpened rebuilds the session.
 */
package com.netease.neox.media.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.netease.neox.NXLog;
import com.netease.neox.media.CodecState;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class HWCamera2 extends HWCameraBase implements ImageReader.OnImageAvailableListener {

    public static int getCameraCount(Activity activity) {
        CameraManager manager = getCameraManager(activity);
        if (manager != null) {
            try {
                return manager.getCameraIdList().length;
            } catch (CameraAccessException e) {
                NXLog.logException(e);
            }
        }

        return 0;
    }

    /**
     * Maps camera2 facing values to the legacy constants, with external cameras reported as 2 and
     * other values passed through; an index past the list or an access failure yields back-facing.
     */
    public static int getCameraFacing(Activity activity, int index) {
        CameraManager manager = getCameraManager(activity);
        if (manager != null) {
            try {
                String[] ids = manager.getCameraIdList();
                if (index < ids.length) {
                    CameraCharacteristics params = manager.getCameraCharacteristics(ids[index]);
                    int lens_facing = params.get(CameraCharacteristics.LENS_FACING);
                    switch (lens_facing) {
                        case CameraCharacteristics.LENS_FACING_FRONT:
                            return Camera.CameraInfo.CAMERA_FACING_FRONT;
                        case CameraCharacteristics.LENS_FACING_BACK:
                            return Camera.CameraInfo.CAMERA_FACING_BACK;
                        case CameraCharacteristics.LENS_FACING_EXTERNAL:
                            return 2;
                        default:
                            return lens_facing;
                    }
                }
            } catch (CameraAccessException e) {
                NXLog.logException(e);
            }
        }

        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private static CameraManager getCameraManager(Activity activity) {
        return (CameraManager)activity.getSystemService(Activity.CAMERA_SERVICE);
    }

    public static IHWCamera openCamera(Activity activity, int index) {
        CameraManager manager = getCameraManager(activity);
        if (manager != null) {
            HWCamera2 camera = new HWCamera2(activity, index);
            if (camera.openCamera(manager)) {
                return camera;
            }
        }

        return null;
    }

    private HWCamera2(Activity activity, int index) {
        super(activity, index);
    }

    private void closeCamera() {
        // Waiting on the open/close semaphore means a pending open must report through
        // m_stateCallback before the device is closed.
        try {
            m_cameraOpenCloseLock.acquire();

            if (null != m_camera) {
                m_camera.close();
                m_camera = null;
            }
        } catch (InterruptedException e) {
            NXLog.logException(e);
        } finally {
            m_cameraOpenCloseLock.release();
        }
    }

    private void closeImageReader() {
        try {
            // onImageAvailable holds the same semaphore while converting, so the reader is not
            // closed under an image in use.
            m_imageReaderCloseLock.acquire();

            if (null != m_imageReader) {
                m_imageReader.close();
                m_imageReader = null;
            }
        } catch (InterruptedException e) {
            NXLog.logException(e);
        } finally {
            m_imageReaderCloseLock.release();
        }
    }

    private boolean createCameraPreviewSession() {
        int[] size = getPreviewSize();

        Surface surface;
        // A bound texture takes priority; its buffer size is set to the preview size so frames
        // arrive at that resolution.
        if (m_previewSurface != null) {
            surface = m_previewSurface;
            getTexture().setDefaultBufferSize(size[0], size[1]);
        } else {
            // maxImages is 1, so each image must be closed before the next can be delivered;
            // onImageAvailable does that.
            m_imageReader = ImageReader.newInstance(size[0], size[1], ImageFormat.YUV_420_888, 1);
            m_imageReader.setOnImageAvailableListener(this, m_mainLoopHandler);
            surface = m_imageReader.getSurface();
        }

        try {
            m_previewRequestBuilder = m_camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            m_previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            m_previewRequestBuilder.addTarget(surface);

            // Session setup is asynchronous: true here only means the request was made, and the
            // outcome arrives in these callbacks on the main looper.
            m_camera.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // startPreview sets this flag before the session request, and stopPreview
                    // clears it. The repeating request is only issued if no stopPreview came in
                    // between.
                    final boolean uninitialized = m_is_creating_session;
                    m_is_creating_session = false;
                    // The device was closed while the session was configuring, so nothing is
                    // stored or started.
                    if (m_camera == null) {
                        return;
                    }

                    NXLog.i(0, "CameraCaptureSession configured");

                    m_captureSession = session;
                    if (uninitialized) {
                        try {
                            m_previewRequest = m_previewRequestBuilder.build();
                            m_captureSession.setRepeatingRequest(m_previewRequest, null, null);

                            m_is_preview_started = true;
                        } catch (CameraAccessException e) {
                            NXLog.logException(e);
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    NXLog.e("CameraCaptureSession config failed");
                    // Clears the pending flag; m_is_preview_started stays false, so no preview
                    // runs.
                    m_is_creating_session = false;
                }
            }, m_mainLoopHandler);

            return true;
        } catch (CameraAccessException e) {
            NXLog.logException(e);
            return false;
        }
    }

    private boolean openCamera(CameraManager manager) {
        try {
            // Characteristics and sensor orientation are read before the permission check, so they
            // are available even when opening is refused.
            m_cameraId = manager.getCameraIdList()[getIndex()];
            m_params = manager.getCameraCharacteristics(m_cameraId);
            m_orientation = m_params.get(CameraCharacteristics.SENSOR_ORIENTATION);

            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                NXLog.e("Camera permission is not granted!");
                return false;
            }

            // The permit taken here is released by m_stateCallback once the device opens,
            // disconnects or fails, or right below if the open request throws.
            if (!m_cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            try {
                manager.openCamera(m_cameraId, m_stateCallback, m_mainLoopHandler);
            } catch (CameraAccessException e) {
                m_cameraOpenCloseLock.release();
                throw e;
            }
            // True means the open request was issued; m_camera is set later in onOpened.
            return true;
        } catch (CameraAccessException e) {
            NXLog.logException(e);
        } catch (InterruptedException e) {
            NXLog.logException(e);
        }

        return false;
    }

    @Override
    public boolean bindTexture(int texture_id) {
        // An id of zero or less binds nothing and still succeeds, which selects the ImageReader
        // path in createCameraPreviewSession.
        if (texture_id > 0) {
            if (super.bindTexture(texture_id)) {
                m_previewSurface = new Surface(getTexture());
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void close() {
        // The session and reader are shut down before the surface and texture they feed are
        // released, and the device is closed last.
        stopPreview();

        if (m_previewSurface != null) {
            m_previewSurface.release();
            m_previewSurface = null;
        }

        destroyTexture();
        closeCamera();
    }

    @Override
    public int getFacing() {
        // Uses the same mapping as getCameraFacing: front and back become the legacy constants,
        // external becomes 2, anything else passes through.
        int facing = m_params.get(CameraCharacteristics.LENS_FACING);

        switch (facing) {
            case CameraCharacteristics.LENS_FACING_FRONT:
                facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                break;
            case CameraCharacteristics.LENS_FACING_BACK:
                facing = Camera.CameraInfo.CAMERA_FACING_BACK;
                break;
            case CameraCharacteristics.LENS_FACING_EXTERNAL:
                facing = 2;
                break;
            default:
                break;
        }

        return facing;
    }

    @Override
    public int[] getPreviewSize() {
        // Defaults to the first supported size when none was set. The cached array itself is
        // returned, and setPreviewSize later rewrites it in place.
        if (m_previewSize == null) {
            int[] sizes = getSupportedPreviewSizes();
            m_previewSize = new int[] {sizes[0], sizes[1]};
        }

        return m_previewSize;
    }

    @Override
    int getSensorOrientation() {
        return m_orientation;
    }

    @Override
    public int[] getSupportedPreviewSizes() {
        // Cached after the first successful read; when there is no stream map, {0, 0} is returned
        // and nothing is cached, so the next call tries again.
        if (m_availablePrevewSizes == null) {
            StreamConfigurationMap map = m_params.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                return new int[] {0, 0};
            }

            // Sizes offered for SurfaceTexture output are used for both the texture path and the
            // ImageReader path.
            Size[] supported_sizes = map.getOutputSizes(SurfaceTexture.class);
            m_availablePrevewSizes = new int[supported_sizes.length * 2];
            for (int i = 0; i < supported_sizes.length; ++i) {
                m_availablePrevewSizes[i * 2 + 0] = supported_sizes[i].getWidth();
                m_availablePrevewSizes[i * 2 + 1] = supported_sizes[i].getHeight();
            }
        }

        return m_availablePrevewSizes;
    }

    @Override
    public byte[] lockBuffer() {
        // Same contract as the legacy camera: a non-null result leaves m_sync held until
        // unlockBuffer, and null (no frame yet) releases it at once.
        m_sync.lock();
        byte[] output = m_buffer0;
        if (output == null) {
            m_sync.unlock();
        }
        return output;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        boolean swap_buffer = false;

        try {
            m_imageReaderCloseLock.acquire();
            Image image = imageReader.acquireNextImage();

            // The first frame allocates both arrays at width*height*3/2 bytes (640x480 gives
            // 460800) and is written straight into m_buffer0, so readers see it with no swap.
            if (m_buffer0 == null) {
                m_buffer0 = new byte[image.getWidth() * image.getHeight() * 3 / 2];
                m_buffer1 = new byte[image.getWidth() * image.getHeight() * 3 / 2];
                CodecState.convertYUV420ToNV21(image, m_buffer0);
            } else {
                // Later frames are written into m_buffer1 outside m_sync, which is safe because
                // readers only reach m_buffer0; the swap below publishes it.
                CodecState.convertYUV420ToNV21(image, m_buffer1);
                swap_buffer = true;
            }

            image.close();

            previewReady();
        } catch (InterruptedException e) {
            NXLog.logException(e);
        } finally {
            m_imageReaderCloseLock.release();
        }

        if (swap_buffer) {
            // Waits for any reader holding the buffer from lockBuffer before exchanging the
            // arrays.
            m_sync.lock();
            byte[] temp_buffer = m_buffer1;
            m_buffer1 = m_buffer0;
            m_buffer0 = temp_buffer;
            m_sync.unlock();
        }
    }

    @Override
    public void onResume() {
        CameraManager manager = getCameraManager(getActivity());
        // Only reopens the device; the session is rebuilt in onOpened if onStop had stopped a
        // running preview.
        openCamera(manager);
    }

    @Override
    public void onStop() {
        if (m_camera != null) {
            if (m_is_preview_started) {
                // stopPreview clears m_is_preview_started; setting it back to true together with
                // m_is_stopped marks the preview for rebuilding when onOpened runs after onResume.
                stopPreview();

                m_is_stopped = true;
                m_is_preview_started = true;
            }

            closeCamera();
        }
    }

    @Override
    public boolean setPreviewSize(int width, int height) {
        int[] sizes = getSupportedPreviewSizes();

        // Scans the flattened pairs, e.g. with {1920, 1080, 1280, 720} a request for 1280x720
        // matches at i = 1; the size takes effect at the next session creation.
        for (int i = 0; i < sizes.length / 2; ++i) {
            if (width == sizes[i * 2] && height == sizes[i * 2 + 1]) {
                if (m_previewSize == null) {
                    m_previewSize = new int[] {width, height};
                } else {
                    m_previewSize[0] = width;
                    m_previewSize[1] = height;
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean startPreview() {
        boolean is_preview_started = false;

        int tried_times = 0;
        final int max_retry = 5;
        final int retry_interval = 10; // in millisecond
        // Polls up to six times at 10 ms (tried_times 0 through 5) for onOpened to store the
        // device. That callback runs on the main looper, so it cannot arrive during this wait when
        // startPreview itself runs on the main thread.
        while (m_camera == null && tried_times <= max_retry) {
            ++tried_times;
            try {
                Thread.sleep(retry_interval);
            } catch (InterruptedException e) {
                return is_preview_started;
            }
        }

        if (m_camera != null) {
            m_is_creating_session = true;
            // A true result means the session was requested; m_is_preview_started is set only
            // later in onConfigured.
            is_preview_started = createCameraPreviewSession();
            if (!is_preview_started) {
                m_is_creating_session = false;
            }
        }

        return is_preview_started;
    }

    @Override
    public void stopPreview() {
        if (m_captureSession != null) {
            m_captureSession.close();
            m_captureSession = null;
        }

        closeImageReader();

        // Clearing the creating flag stops an in-flight onConfigured from issuing the repeating
        // request.
        m_is_creating_session = false;
        m_is_preview_started = false;
        m_is_stopped = false;

        // Dropping both arrays makes the next first frame reallocate them, so a new preview size
        // gets matching buffers.
        m_buffer0 = m_buffer1 = null;
    }

    @Override
    public void unlockBuffer() {
        m_sync.unlock();
    }

    private CameraDevice m_camera = null;
    private CameraCaptureSession m_captureSession;
    private CaptureRequest.Builder m_previewRequestBuilder;
    private CaptureRequest m_previewRequest;
    private String m_cameraId = null;
    private CameraCharacteristics m_params = null;
    private int[] m_availablePrevewSizes = null;
    private int[] m_previewSize = null;
    private Surface m_previewSurface = null;
    private ImageReader m_imageReader = null;

    private boolean m_is_preview_started = false;
    /**
     * Set while a session is being requested; onConfigured starts the repeating request only if it
     * is still set.
     */
    private boolean m_is_creating_session = false;
    /**
     * Set by onStop and cleared by onOpened, so a reopened device rebuilds the session only after
     * a stop.
     */
    private boolean m_is_stopped = false;
    private int m_orientation = 0;

    private byte[] m_buffer0 = null;
    private byte[] m_buffer1 = null;

    private final ReentrantLock m_sync = new ReentrantLock();

    private Semaphore m_cameraOpenCloseLock = new Semaphore(1);
    private Semaphore m_imageReaderCloseLock = new Semaphore(1);

    /**
     * Every callback releases the permit taken in openCamera, so a closeCamera waiting on it can
     * proceed.
     */
    private final CameraDevice.StateCallback m_stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            NXLog.i(0, "CameraDevice disconnected");
            m_cameraOpenCloseLock.release();
            cameraDevice.close();
            m_camera = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            NXLog.e("CameraDevice error: " + Integer.toString(i));
            m_cameraOpenCloseLock.release();
            cameraDevice.close();
            m_camera = null;
        }

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            NXLog.i(0, "CameraDevice opened");
            m_cameraOpenCloseLock.release();
            m_camera = cameraDevice;

            if (m_is_preview_started && m_is_stopped) {
                // The result is stored in m_is_creating_session so onConfigured issues the
                // repeating request for this rebuilt session.
                m_is_creating_session = createCameraPreviewSession();
                m_is_stopped = false;
            }
        }
    };

    /**
     * Device, session and image callbacks are all delivered on the main looper through this
     * handler.
     */
    private Handler m_mainLoopHandler = new Handler(Looper.getMainLooper());

    static boolean isFirst = true;
}
