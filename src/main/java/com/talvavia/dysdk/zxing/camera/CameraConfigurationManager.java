package com.talvavia.dysdk.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * Picks the camera settings: the preview size and the focus mode.
 */
final class CameraConfigurationManager {
    private static final String TAG = "CameraConfiguration";
    /** Smaller preview sizes give frames too coarse to decode. */
    private static final int MIN_PREVIEW_PIXELS = 480 * 320;

    private CameraConfigurationManager() {
    }

    /**
     * The supported preview size (camera orientation, landscape) whose aspect ratio is nearest to
     * the screen's; of equal ratios the larger. The exact screen size wins at once.
     *
     * @param screenResolution the screen in portrait (x is the shorter side)
     */
    static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size current = parameters.getPreviewSize();
        Point fallback = current == null ? new Point(screenResolution.y, screenResolution.x)
                : new Point(current.width, current.height);
        if (sizes == null || sizes.isEmpty()) {
            return fallback;
        }
        int screenLong = Math.max(screenResolution.x, screenResolution.y);
        int screenShort = Math.min(screenResolution.x, screenResolution.y);
        double screenRatio = (double) screenLong / screenShort;
        Point best = null;
        double bestDistortion = Double.MAX_VALUE;
        int bestArea = 0;
        for (Camera.Size size : sizes) {
            int area = size.width * size.height;
            if (area < MIN_PREVIEW_PIXELS) {
                continue;
            }
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            if (longSide == screenLong && shortSide == screenShort) {
                return new Point(size.width, size.height);
            }
            double distortion = Math.abs((double) longSide / shortSide - screenRatio);
            if (distortion < bestDistortion - 1e-3
                    || (Math.abs(distortion - bestDistortion) <= 1e-3 && area > bestArea)) {
                best = new Point(size.width, size.height);
                bestDistortion = distortion;
                bestArea = area;
            }
        }
        return best != null ? best : fallback;
    }

    /**
     * Chooses the focus mode. With auto focus on, continuous focus is preferred unless it is
     * disabled or in safe mode; plain auto focus otherwise. Outside safe mode, macro or EDOF are
     * the last resort.
     */
    static void setDesiredParameters(Camera.Parameters parameters, boolean autoFocus,
                                     boolean disableContinuousFocus, boolean safeMode) {
        List<String> supported = parameters.getSupportedFocusModes();
        String focusMode = null;
        if (autoFocus) {
            if (safeMode || disableContinuousFocus) {
                focusMode = findMode(supported, Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                focusMode = findMode(supported, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        if (focusMode == null && !safeMode) {
            focusMode = findMode(supported, Camera.Parameters.FOCUS_MODE_MACRO,
                    Camera.Parameters.FOCUS_MODE_EDOF);
        }
        if (focusMode != null && !focusMode.equals(parameters.getFocusMode())) {
            Log.i(TAG, "Focus mode: " + focusMode);
            parameters.setFocusMode(focusMode);
        }
    }

    private static String findMode(List<String> supported, String... wanted) {
        if (supported != null) {
            for (String mode : wanted) {
                if (supported.contains(mode)) {
                    return mode;
                }
            }
        }
        return null;
    }
}
