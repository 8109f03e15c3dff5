/*
 * Tests CaptureActivity's QR decoding from an album image and from camera preview frames under
 * Robolectric. setUp registers a back camera and grants the camera and storage permissions before
 * any activity is built. The album tests save a bitmap to the cache directory and answer the
 * activity's picker with its Uri. The camera test fires the surface callbacks by hand and feeds
 * NV21 frames through ShadowCamera. The tests finish by polling with waitFor, which keeps idling
 * the main looper until the condition holds.
 */
package com.talvavia.dysdk.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talvavia.dysdk.zxing.android.CaptureActivity;
import com.talvavia.dysdk.zxing.encode.QrEncoder;
import com.talvavia.dysdk.zxing.view.ScanLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** QR scan from an album image and from camera frames, through CaptureActivity. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /**
     * Non-ASCII characters and a query string make the round trip also check that the decoded text
     * keeps its encoding.
     */
    private static final String TEXT = "https://127.0.0.1/gift?code=活动-7";

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Camera index 0 is back-facing with orientation 90, so the camera manager finds a camera
        // to open.
        ShadowCamera.addCameraInfo(0, info);
        // With both permissions granted, the activity does not stop to request them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void albumQrImageReturnsItsText() throws Exception {
        CaptureActivity activity = pickFromAlbum(QrEncoder.encode(TEXT));
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra(CaptureActivity.EXTRA_CODED_CONTENT));
    }

    /**
     * A blank white 400×400 image fails to decode. The activity keeps running, its camera stays
     * ready and the progress dialog is gone.
     */
    @Test
    public void blankAlbumImageReportsDecodeFailureAndKeepsScanning() throws Exception {
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        CaptureActivity activity = pickFromAlbum(blank);
        String fail = activity.getString(activity.getResources().getIdentifier(
                "shunbdy_sdk_decode_fail", "string", activity.getPackageName()));
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(activity.getCameraManager().isReady());
        assertFalse(activity.getSProgressDialog().isShowing());
    }

    @Test
    public void cameraFrameWithQrReturnsItsTextAfterAnEmptyFrame() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        SurfaceView surface = ((ScanLayout) activity.findViewById(id(activity, "shunbdy_sdk_capture_layout_scan"))).getSurfaceView();
        // Robolectric's fake surface is never created on its own, so every registered callback
        // receives surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // a pause that keeps the surface: the camera opens again on resume
        controller.pause().resume();
        // After the resume the camera must be open again, since the frames below go through it.
        assertTrue(activity.getCameraManager().isOpen());
        Camera camera = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
        int width = activity.getCameraManager().getCameraResolution().x;
        int height = activity.getCameraManager().getCameraResolution().y;
        // NV21: the luminance plane, then the chroma plane at neutral 128.
        byte[] frame = new byte[width * height * 3 / 2];
        // The frame is width × height luma bytes plus half that again for chroma; a 640×480
        // preview, for example, gives 307200 + 153600 = 460800 bytes. The luma plane is then set
        // to 255, which is all white.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // A clone is passed, so the QR pixels written into frame afterwards cannot reach this
        // first, empty frame.
        shadowOf(camera).invokePreviewCallback(frame.clone());
        // Nothing found: the handler asks for the next frame.
        waitFor(() -> ReflectionHelpers.getField(activity.getCameraManager(), "previewHandler") != null);
        // The QR bitmap is copied into the top-left of the luma plane, clipped to the frame, at
        // row-major index y × width + x. Black pixels become 0 and all others 255.
        Bitmap qr = QrEncoder.encode(TEXT);
        for (int y = 0; y < qr.getHeight() && y < height; y++) {
            for (int x = 0; x < qr.getWidth() && x < width; x++) {
                frame[y * width + x] = (byte) (qr.getPixel(x, y) == Color.BLACK ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra(CaptureActivity.EXTRA_CODED_CONTENT));
        controller.pause();
    }

    /** Saves the image, presses the album button and answers the picker with the file's Uri. */
    private static CaptureActivity pickFromAlbum(Bitmap image) throws Exception {
        // PNG is lossless, so the quality value 100 has no effect on the saved image.
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        File file = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // After the album button is clicked, the picker intent must be ACTION_GET_CONTENT, and it
        // is answered with RESULT_OK and the file's Uri.
        activity.findViewById(id(activity, "shunbdy_sdk_capture_btn_album0")).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return activity;
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * The condition is checked before each idle, so a condition that is already true returns at
     * once. Otherwise the main looper is idled every 20 ms until the 10-second deadline fails the
     * test with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
