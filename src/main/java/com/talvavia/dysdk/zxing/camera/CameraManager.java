package com.talvavia.dysdk.zxing.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.talvavia.dysdk.common.res.ResourceHelper;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it. The implementation encapsulates the steps needed to take
 * preview-sized images, which are used for both preview and decoding.
 */
public final class CameraManager {
    /**
     * The log tag is used as it stands.
     */
    private static final String TAG = "c";

    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MAX_FRAME_WIDTH = 810;
    private static final int MAX_FRAME_HEIGHT = 810;

    private final Activity activity;
    private Camera camera;
    /**
     * -1 means no camera was chosen. openCamera then picks the first back-facing camera and stores
     * its id here, so later opens and setCameraDisplayOrientation use that same camera.
     */
    private int cameraId = -1;
    private AutoFocusManager autoFocusManager;
    private boolean initialized;
    private boolean previewing;
    /**
     * Starts true. While false, previewCallback drops frames. Album picking and image decoding
     * clear it, and enableReady restores it.
     */
    private boolean ready = true;

    private Point cameraResolution;
    private Handler previewHandler;
    private int previewMessage;
    private ResourceHelper activityHelper;
    public CameraManager(Activity activity) {
        this.activity = activity;
        activityHelper = new ResourceHelper(activity);
    }

    public boolean hasCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw preview frames
     *               into.
     * @throws IOException Indicates the camera driver failed to open.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {

        // Only the first call opens the camera; later calls reuse it. A null from openCamera (no
        // cameras, or an explicit id out of range) becomes an IOException.
        Camera theCamera = camera;
        if (theCamera == null) {
            if (cameraId >= 0) {
                theCamera = openCamera(cameraId);
            } else {
                theCamera = openDefaultCamera();
            }
            if (theCamera == null) {
                throw new IOException();
            }
            camera = theCamera;
        }
        // Runs on every call, so a new surface holder replaces the previous one.
        theCamera.setPreviewDisplay(holder);

        // Runs once per chosen camera. closeDriver keeps initialized, so reopening the same camera
        // keeps the earlier cameraResolution; setCameraId clears it.
        if (!initialized) {
            initialized = true;
            initFromCameraParameters(theCamera);
        }

        // Snapshot the parameters before configuring. If the camera rejects the new set, the
        // flattened string lets unflatten restore them.
        Camera.Parameters parameters = theCamera.getParameters();
        String savedParameters = parameters == null ? null : parameters.flatten();
        try {
            setCameraParameters(theCamera, false);
        } catch (RuntimeException x) {
            // Reset:
            Log.w(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
            Log.i(TAG, "Resetting to saved camera params: " + savedParameters);
            // With no snapshot there is nothing to roll back to, and the camera is left
            // unconfigured.
            if (savedParameters != null) {
                parameters = theCamera.getParameters();
                parameters.unflatten(savedParameters);
                try {
                    theCamera.setParameters(parameters);
                    // After the rollback, configuration is retried once in safe mode. A second
                    // rejection is only logged.
                    setCameraParameters(theCamera, true);
                } catch (RuntimeException re) {
                    // Well, darn. Give up
                    Log.w(TAG, "Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Closes the camera driver if still in use.
     */
    public synchronized void closeDriver() {
        // Release does not stop the preview. onPause stops it first through quitSynchronously,
        // then calls this.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Asks the camera hardware to begin drawing preview frames to the screen.
     */
    public synchronized void startPreview() {
        Camera c = camera;
        // Repeated calls are no-ops. Each start creates a fresh AutoFocusManager, and stopPreview
        // stops it.
        if (c != null && !previewing) {
            c.startPreview();
            previewing = true;
            autoFocusManager = new AutoFocusManager(activity, camera);
        }
    }

    /**
     * Tells the camera to stop drawing preview frames.
     */
    public synchronized void stopPreview() {
        // Clearing previewHandler below makes the callback drop any frame that arrives after the
        // stop.
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        if (camera != null && previewing) {
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * A single preview frame will be returned to the handler supplied. The data
     * will arrive as byte[] in the message.obj field, with width and height
     * encoded as message.arg1 and message.arg2, respectively.
     *
     * @param handler The handler to send the message to.
     * @param message The what field of the message to be sent.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        Camera theCamera = camera;
        // Ignored unless the camera is open and previewing. The callback is one-shot, so each
        // frame needs a new request.
        if (theCamera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            theCamera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 设置要打开的摄像头ID，如果小于0，则打开后置摄像头
     */
    public synchronized void setCameraId(int id) {
        // Takes effect at the next open. A camera that is already open stays in use. The next open
        // reads the parameters of the camera it opens again.
        cameraId = id;
        initialized = false;
    }

    /**
     * @param id 如果小于0，则打开后置摄像头
     */
    private Camera openCamera(int id) {

        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Log.w(TAG, "No cameras!");
            return null;
        }
        // A negative id means "first back-facing camera".
        boolean explicitRequest = id >= 0;

        if (!explicitRequest) {
            // Select a camera if no explicit camera requested
            int index = 0;
            // If no camera faces back, the loop ends with index == numCameras. The else branch
            // below then falls back to camera #0.
            while (index < numCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
                index++;
            }
            id = index;
        }

        Camera camera = null;
        // An explicit id beyond the camera count returns null, which openDriver turns into an
        // IOException.
        if (id < numCameras) {
            Log.i(TAG, "Opening camera #" + id);
            camera = Camera.open(id);
            cameraId = id;
        } else {
            if (explicitRequest) {
                Log.w(TAG, "Requested camera does not exist: " + id);
                camera = null;
            } else {
                Log.i(TAG, "No camera facing back; returning camera #0");
                cameraId = 0;
                camera = Camera.open(cameraId);
            }
        }
        return camera;
    }

    private Camera openDefaultCamera() {
        return openCamera(-1);
    }

    /**
     * Example: a back camera with sensor orientation 90 and display rotation 0 gives
     * (90-0+360)%360 = 90. A front camera at 270 with rotation 0 gives 270, then (360-270)%360 =
     * 90 to undo the mirroring. The +360 keeps the back-camera result non-negative.
     */
    public void setCameraDisplayOrientation() {
        if (camera == null) {
            return;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        // cameraId is always >= 0 here, because openCamera sets it whenever it returns a camera.
        Camera.getCameraInfo(cameraId, info);

        int orientationDegree = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                orientationDegree = 90;
                break;
            case Surface.ROTATION_180:
                orientationDegree = 180;
                break;
            case Surface.ROTATION_270:
                orientationDegree = 270;
                break;
            case Surface.ROTATION_0:
            default:
                orientationDegree = 0;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + orientationDegree) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - orientationDegree + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Reads, one time, values from the camera that are needed by the app.
     */
    @SuppressLint("NewApi")
    void initFromCameraParameters(Camera theCamera) {
        Camera.Parameters parameters = theCamera.getParameters();
        WindowManager manager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        Point theScreenResolution;
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Normalise to portrait, with the shorter side as x, whatever the current rotation. A
        // 1920x1080 landscape reading becomes 1080x1920.
        if (screenSize.x < screenSize.y) {
            theScreenResolution = new Point(screenSize.x, screenSize.y);
        } else {
            theScreenResolution = new Point(screenSize.y, screenSize.x);
        }

        Log.i(TAG, "Screen resolution: " + theScreenResolution);
        cameraResolution = CameraConfigurationManager.findBestPreviewSize(parameters,
                theScreenResolution);
        Log.i(TAG, "Camera resolution: " + cameraResolution);
    }

    void setCameraParameters(Camera theCamera, boolean safeMode) {
        Camera.Parameters parameters = theCamera.getParameters();

        // With no parameters, nothing is set and cameraResolution keeps the value from
        // initFromCameraParameters.
        if (parameters == null) {
            Log.w(TAG,
                    "Device error: no camera parameters are available. Proceeding without configuration.");
            return;
        }

        Log.i(TAG, "Initial camera parameters: " + parameters.flatten());

        if (safeMode) {
            Log.w(TAG, "In camera config safe mode -- most settings will not be honored");
        }

        // Both preference keys default to true when absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        CameraConfigurationManager.setDesiredParameters(parameters, prefs.getBoolean(
                "preferences_auto_focus", true), prefs.getBoolean(
                "preferences_disable_continuous_focus", true), safeMode);
        // Needs cameraResolution, which openDriver computes through initFromCameraParameters
        // before calling here.
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        // Acts on the camera field. openDriver assigns that field before calling here, so it is
        // the same camera as theCamera.
        setCameraDisplayOrientation();

        Log.i(TAG, "Final camera parameters: " + parameters.flatten());

        theCamera.setParameters(parameters);

        // The driver may substitute a different preview size. Adopt the size it actually uses, so
        // the width and height sent with each frame match its data.
        Camera.Parameters afterParameters = theCamera.getParameters();
        Camera.Size afterSize = afterParameters.getPreviewSize();
        if (afterSize != null
                && (cameraResolution.x != afterSize.width || cameraResolution.y != afterSize.height)) {
            Log.w(TAG, "Camera said it supported preview size " + cameraResolution.x + 'x'
                    + cameraResolution.y + ", but after setting it, preview size is " + afterSize.width
                    + 'x' + afterSize.height);
            // Mutates the Point in place, so anyone holding the reference from getCameraResolution
            // sees the new size.
            cameraResolution.x = afterSize.width;
            cameraResolution.y = afterSize.height;
        }
    }

    /**
     * Returns the live Point, which is null until the first openDriver.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void enableReady() {
        this.ready = true;
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera theCamera) {
            // When not ready, the frame is dropped and previewHandler is kept. The one-shot
            // callback is still spent, so no frame arrives until requestPreviewFrame is called
            // again.
            if (isReady()) {
                Point theCameraResolution = cameraResolution;
                Handler thePreviewHandler = previewHandler;
                if (theCameraResolution != null && thePreviewHandler != null) {
                    Message message = thePreviewHandler.obtainMessage(previewMessage,
                            theCameraResolution.x, theCameraResolution.y, data);
                    message.sendToTarget();
                    // At most one message is sent per request.
                    previewHandler = null;
                } else {
                    Log.d(TAG, "Got preview callback, but no handler or resolution available");
                }
            }
        }
    };
}
