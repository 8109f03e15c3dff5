/*
 * Drives live preview decoding for CaptureActivity. Construction starts a DecodeThread and the
 * camera preview, then asks CameraManager for one preview frame, which is delivered to the decode
 * thread as message 3200. Results come back here: 3204 requests the next frame and 3203 hands the
 * decoded Result and an optional bitmap to returnScanResult. quitSynchronously must run before the
 * camera is released; it stops the preview, tells the decode thread to quit and drops pending
 * result messages.
 */
package com.talvavia.dysdk.zxing.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.talvavia.dysdk.common.res.ResourceHelper;
import com.talvavia.dysdk.zxing.decode.DecodeThread;
import com.talvavia.dysdk.zxing.camera.CameraManager;
import com.talvavia.dysdk.zxing.view.ViewfinderResultPointCallback;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureActivityHandler extends Handler {

    private final String tag = this.getClass().getSimpleName();
    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private ResourceHelper activityHelper;
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    /**
     * SUCCESS means no frame is requested, PREVIEW means one frame request is outstanding, and
     * DONE means the handler has quit.
     */
    private State state;

    public CaptureActivityHandler(CaptureActivity cActivity, CameraManager cCameraManager) {

        activity = cActivity;
        activityHelper = new ResourceHelper(cActivity);
        decodeThread = new DecodeThread(activity, new ViewfinderResultPointCallback(activity.getViewfinderView()));
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode below pass its check and issue the
        // first frame request.
        state = State.SUCCESS;

        cameraManager = cCameraManager;
        // The preview must be running, because requestPreviewFrame ignores calls while it is not.
        cameraManager.startPreview();

        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 3204: // re-enable decoding of preview frames
                activity.dismissProgress();
                state = State.PREVIEW;
                // Each request is one-shot, so decoding continues only through repeated 3204
                // messages.
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), 3200);
                break;
            case 3203: // decoding succeeded
                cameraManager.enableReady();
                //扫描成功后，停止扫描
                state = State.SUCCESS;
                activity.dismissProgress();
                Bundle bundle = message.getData();
                Bitmap barcode = null;
                if (bundle != null) {
                    byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
                    if (compressedBitmap != null) {
                        // The decoded bitmap is then copied as a mutable ARGB_8888 bitmap.
                        barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
                        // Mutable copy:
                        barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
                    }
                }
                Result rawResult = (Result) message.obj;
                activity.returnScanResult(rawResult, barcode);
                break;
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), 3202);
        quit.sendToTarget();
        try {
            decodeThread.join(500L); // Wait at most half a second; should be enough time, and onPause() will timeout quickly
        } catch (Exception e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(3203);
        // Drops queued results so that none reach the activity after it pauses.
        removeMessages(3204);
    }

    public void restartPreviewAndDecode() {
        // Acts only from SUCCESS, so a second call while a frame is pending does not request it
        // twice.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 3200);
        }
    }
}
