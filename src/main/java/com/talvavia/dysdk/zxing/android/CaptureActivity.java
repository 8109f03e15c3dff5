/*
 * Runs a portrait barcode scan screen and returns the outcome through the launching intent:
 * RESULT_OK with EXTRA_CODED_CONTENT, RESULT_CANCELED on back, or result code -2 with
 * EXTRA_CODED_MESSAGE when there is no camera or it fails to open. onCreate wires views taken from
 * ScanLayout and asks for camera permission through PermissionActivity. The surface callback and
 * onResume open the camera via initCamera, which creates a CaptureActivityHandler; that handler
 * drives live decoding and calls returnScanResult. Picking an image from the album instead starts
 * a separate DecodeThread, whose results come back on messageHandler. CameraManager's ready flag
 * is cleared while the album path is active and set again when it ends.
 */
package com.talvavia.dysdk.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.Result;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.entity.CRPermission;
import com.talvavia.dysdk.common.ui.activity.PermissionActivity;
import com.talvavia.dysdk.common.utils.PermissionUtils;
import com.talvavia.dysdk.ui.activity.BaseActivity;
import com.talvavia.dysdk.zxing.decode.DecodeThread;
import com.talvavia.dysdk.zxing.camera.CameraManager;
import com.talvavia.dysdk.zxing.encode.QrEncoder;
import com.talvavia.dysdk.zxing.view.ScanLayout;
import com.talvavia.dysdk.zxing.view.ViewfinderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * and then returns the result when a scan is successful.
 */
@LayoutRes(value = "shunbdysdk_activity_capture")
public final class CaptureActivity extends BaseActivity {
    /**
     * Keys under which results are put on the returned intent; callers read them from the result
     * data.
     */
    public static final String EXTRA_CODED_CONTENT = "codedContent";
    public static final String EXTRA_CODED_MESSAGE = "codedMessage";


    /**
     * Log tag used when camera initialisation fails.
     */
    private final String tag = this.getClass().getSimpleName();

    /**
     * Injected fields are used right after super.onCreate, so they must be set by the time it
     * returns.
     */
    @ViewInject(value = "shunbdy_sdk_capture_iview_back", type = ResInjectType.VIEW)
    private View backView;
    @ViewInject(value = "shunbdy_sdk_capture_btn_album0", type = ResInjectType.VIEW)
    private Button albumButton;

    /**
     * Taken from ScanLayout in onCreate and shown only while camera permission is missing.
     */
    private Button cameraPermissionButton;
    /**
     * Looked up by resource name in initMakeQrCodeButton, not injected.
     */
    private Button makeQrCodeButton;


    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;

    @ViewInject(value = "shunbdy_sdk_capture_layout_scan", type = ResInjectType.VIEW)
    private ScanLayout scanLayout;
    private CameraManager cameraManager;
    /**
     * Non-null only while the camera is open for live decoding: onPause quits it and sets it to
     * null, and initCamera builds a new one.
     */
    private CaptureActivityHandler handler;
    /**
     * Used only for decoding an album image; live preview decoding runs on the thread owned by
     * CaptureActivityHandler. Set in decodeFromUri and cleared when messageHandler gets a result.
     */
    private DecodeThread decodeThread;
    /** Whether the preview surface exists; a pause that does not stop the activity keeps it. */
    private boolean hasSurface;

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while paused, because onPause drops the handler.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Locked to portrait; setCameraDisplayOrientation still reads the display rotation when it
        // computes the preview angle.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must run before the next lines, which read views out of the injected scanLayout.
        super.onCreate(savedInstanceState);

        viewfinderView = scanLayout.getViewfinderView();
        surfaceView = scanLayout.getSurfaceView();
        cameraPermissionButton = scanLayout.getBtnCameraPermission();
        // Reflects the permission state at creation; the REQUEST_CAMERA_PERMISSION result updates
        // it again.
        cameraPermissionButton.setVisibility(hasCameraPermission() ? View.GONE : View.VISIBLE);

        // The viewfinder shares this CameraManager with the capture handler.
        cameraManager = new CameraManager(this);
        viewfinderView.setCameraManager(cameraManager);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelScan();
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //再次访问相册的时候要设为false
                cameraManager.setReady(false);
                // Without read permission the album opens only after PermissionActivity reports
                // every requested permission as granted, in the REQUEST_STORAGE_PERMISSION branch
                // of onActivityResult.
                if (PermissionUtils.hasPermission(CaptureActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openAlbum();
                } else {
                    Intent permissionIntent = new Intent(CaptureActivity.this, PermissionActivity.class);
                    permissionIntent.putExtra("KEY_REQUEST_PERMISSIONS",
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                    permissionIntent.putExtra("KEY_REQUEST_PERMISSION_DESC", getStringByName("shunbdy_sdk_msg_request_permission_desc_external_storage"));
                    startActivityForResult(permissionIntent, REQUEST_STORAGE_PERMISSION);
                }
            }
        });
        cameraPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        });
        // With no camera the screen finishes at once with code -2 and the message "No camera", and
        // no permission is requested.
        if (!cameraManager.hasCamera()) {
            Intent refIntent = getIntent();
            refIntent.putExtra(CaptureActivity.EXTRA_CODED_MESSAGE, "No camera");
            // -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a camera
            // failure apart.
            setResult(-2, refIntent);
            finish();
        } else {
            initMakeQrCodeButton();
            // Does nothing when permission is already granted; otherwise PermissionActivity's
            // result lands in onActivityResult.
            requestCameraPermission();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Registered in onStart and removed in onStop, so surface events are handled only while
        // the activity is started.
        surfaceHolder.addCallback(surfaceCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause that kept the surface, surfaceCreated does not come again, so the camera
        // that onPause closed is opened here.
        if (hasSurface) {
            initCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // Stops the preview and the decode thread before closeDriver releases the camera.
            // Clearing the field lets initCamera create a fresh handler on resume.
            handler.quitSynchronously();
            handler = null;
        }
        // After release isOpen is false, so the next initCamera opens the camera again.
        cameraManager.closeDriver();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        surfaceView.getHolder().removeCallback(surfaceCallback);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A valid barcode has been found, so return its contents to the caller.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   barcode bitmap
     */
    public void returnScanResult(Result rawResult, Bitmap barcode) {
        // Reuses the launching intent to carry the result; only the decoded text is put on it, not
        // the barcode bitmap.
        Intent refIntent = getIntent();
        refIntent.putExtra(CaptureActivity.EXTRA_CODED_CONTENT, rawResult.getText());
        setResult(RESULT_OK, refIntent);
        finish();
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            logInfo("surfaceCreated");
            // Set before initCamera so that a later onResume knows it can reopen the camera on
            // this surface.
            hasSurface = true;
            initCamera(surfaceHolder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            logInfo("surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            logInfo("surfaceDestroyed");
            // While false, onResume leaves camera opening to the next surfaceCreated.
            hasSurface = false;
        }
    };

    /**
     * 初始化相机
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // Each guard below returns without error. The isOpen check stops surfaceCreated, onResume
        // and the permission result from opening the camera twice.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (!cameraManager.hasCamera()) {
            logInfo("No camera");
            return;
        }
        if (!hasCameraPermission()) {
            logInfo("No camera permission");
            return;
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // 创建一个handler来打开预览
            if (handler == null) {
                // The handler's constructor starts the preview and requests the first frame, so it
                // must come after openDriver succeeds.
                handler = new CaptureActivityHandler(this, cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(tag, ioe);
            // Any open failure ends in the dialog below, which finishes the activity with code -2.
            showErrorDialog(ioe.toString());
        } catch (RuntimeException e) {
            Log.w(tag, "Unexpected error initializing camera", e);
            showErrorDialog(e.toString());
        }
    }

    private void showErrorDialog(final String message) {
        //如果摄像头打开失败则给出提示，并关闭activity
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("");
        dialog.setMessage(message);
        // Not cancelable, so the only way out is the button, which returns the error message with
        // code -2.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getStringByName("shunbdy_sdk_tips_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent refIntent = getIntent();
                refIntent.putExtra(CaptureActivity.EXTRA_CODED_MESSAGE, message);
                setResult(-2, refIntent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 返回按钮.
     */
    @Override
    public void onBackPressed() {
        cancelScan();
    }

    private void cancelScan() {
        // Returns the launching intent unchanged with RESULT_CANCELED.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (cameraManager != null) {
            // Recomputes the preview rotation for the new display rotation; it returns early when
            // no camera is open.
            cameraManager.setCameraDisplayOrientation();
        }
    }

    /**
     * Request codes that tell apart the three results handled in onActivityResult.
     */
    private final int REQUEST_ALBUM = 1000;
    private final int REQUEST_STORAGE_PERMISSION = 1001;
    private final int REQUEST_CAMERA_PERMISSION = 1002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                // A null uri is handled in decodeFromUri by restoring ready.
                decodeFromUri(data.getData());
            } else {
                // The picker was cancelled, so preview frames are accepted again.
                cameraManager.enableReady();
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (resultCode == RESULT_OK) {
                if (data == null || data.getExtras() == null) {
                    showToast("data is null");
                    cameraManager.enableReady();
                    return;
                }
                Parcelable[] parcelables = data.getParcelableArrayExtra("KEY_REQUEST_RESULT");
                if (parcelables == null || parcelables.length == 0) {
                    cameraManager.enableReady();
                    return;
                }
                // isOk ends true only if every entry is granted; the loop stops at the first one
                // that is not. For example, a single denied entry gives false, ready is restored
                // and the album does not open.
                boolean isOk = true;
                for (Parcelable parcelable : parcelables) {
                    CRPermission permission = (CRPermission) parcelable;
                    isOk = permission.getStatus() == PackageManager.PERMISSION_GRANTED;
                    if (!isOk) {
                        break;
                    }
                }
                if (isOk) {
                    openAlbum();
                } else {
                    cameraManager.enableReady();
                }
            } else {
                cameraManager.enableReady();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Updated for every result code, including cancel.
            cameraPermissionButton.setVisibility(hasCameraPermission() ? View.GONE : View.VISIBLE);
            if (resultCode == RESULT_OK) {
                if (data == null || data.getExtras() == null) {
                    showToast("data is null");
                    return;
                }
                Parcelable[] parcelables = data.getParcelableArrayExtra("KEY_REQUEST_RESULT");
                if (parcelables == null || parcelables.length == 0) {
                    return;
                }
                boolean isOk = true;
                for (Parcelable parcelable : parcelables) {
                    CRPermission permission = (CRPermission) parcelable;
                    isOk = permission.getStatus() == PackageManager.PERMISSION_GRANTED;
                    if (!isOk) {
                        break;
                    }
                }
                if (isOk) {
                    if (surfaceView.getHolder() != null) {
                        // surfaceCreated may already have run while permission was missing, making
                        // initCamera return early, and it does not come again; so the camera is
                        // opened here.
                        initCamera(surfaceView.getHolder());
                    }
                } else {
                    showToast(String.format(getStringByName("shunbdy_sdk_msg_request_permission_fail"),
                            getStringByName("shunbdy_sdk_msg_request_permission_desc_camera")));
                }
            } else if (resultCode == RESULT_CANCELED) {
                // 没有摄像头权限，相册中导入不用退出
                if (albumButton.getVisibility() != View.VISIBLE) {
                    cancelScan();
                }
            } else {
                // Any other result code only shows the failure toast and keeps the screen open.
                showToast(String.format(getStringByName("shunbdy_sdk_msg_request_permission_fail"),
                        getStringByName("shunbdy_sdk_msg_request_permission_desc_camera")));
            }
        }
    }

    private void openAlbum() {
        // GET_CONTENT for openable images lets any picker return a content uri, which comes back
        // under REQUEST_ALBUM.
        Intent selectPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        selectPhotoIntent.setType("image/*");
        selectPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(selectPhotoIntent, REQUEST_ALBUM);
    }

    private void requestCameraPermission() {
        if (!hasCameraPermission()) {
            Intent permissionIntent = new Intent(CaptureActivity.this, PermissionActivity.class);
            permissionIntent.putExtra("KEY_REQUEST_PERMISSIONS",
                    new String[]{Manifest.permission.CAMERA});
            permissionIntent.putExtra("KEY_REQUEST_PERMISSION_DESC", getStringByName("shunbdy_sdk_msg_request_permission_desc_camera"));
            startActivityForResult(permissionIntent, REQUEST_CAMERA_PERMISSION);
        }
    }

    private boolean hasCameraPermission() {
        return PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
    }

    /**
     * 识别从相册中获取的图片
     */
    private void decodeFromUri(Uri uri) {
        if (uri == null) {
            cameraManager.enableReady();
            return;
        }
        // Not cancelable; it is dismissed only when messageHandler gets 3203 or 3205.
        getSProgressDialog().setCancelable(false);
        showProgress(getStringByName("shunbdy_sdk_decodeing"));
        // Keeps live preview frames from being passed on while the still image is decoded.
        cameraManager.setReady(false);
        // Passes null where CaptureActivityHandler passes a ViewfinderResultPointCallback.
        decodeThread = new DecodeThread(this, null);
        decodeThread.start();
        // 3201: decode the image at the given uri
        Message.obtain(decodeThread.getHandler(), 3201, uri).sendToTarget();
    }

    /**
     * Created with the activity on the main thread, so album-decode results are handled on the UI
     * thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3203: // decoding succeeded
                    // The null check keeps the quit message from being sent to a thread that was
                    // already told to quit.
                    if (decodeThread != null) {
                        // 3202: quit the decode thread
                        Message.obtain(decodeThread.getHandler(), 3202).sendToTarget();
                        decodeThread = null;
                    }
                    // Ready is restored before returning, so a failed decode leaves live scanning
                    // running.
                    cameraManager.enableReady();
                    dismissProgress();
                    Result rawResult = (Result) msg.obj;
                    returnScanResult(rawResult, null);
                    break;
                case 3205: // decoding failed
                    if (decodeThread != null) {
                        Message.obtain(decodeThread.getHandler(), 3202).sendToTarget();
                        decodeThread = null;
                    }
                    cameraManager.enableReady();
                    dismissProgress();
                    // On failure the screen stays open with a toast, and live scanning resumes
                    // because ready is true again.
                    showToastByResName("shunbdy_sdk_decode_fail");
                    break;
                case 666: // show the image bytes in a dialog
                    byte[] data = (byte[])msg.obj;
                    // Null or empty byte arrays are ignored.
                    if( data!=null && data.length>0){
                        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                        showBitmapDialog(bm);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取当前Activity的消息对象
     */
    public Handler getMessageHandler() {
        // The handler that receives album-decode messages 3203, 3205 and 666.
        return messageHandler;
    }


    private void initMakeQrCodeButton(){
        makeQrCodeButton = (Button) findViewById(getResources().getIdentifier(
                "shunbdy_sdk_capture_btn_makeqrcode", "id", getPackageName()));
        // Hidden right after lookup. The click handler below writes a QR code of the current time
        // to external storage and shows it in a dialog.
        makeQrCodeButton.setVisibility(View.GONE);
        makeQrCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try{
                    File file = new File(Environment.getExternalStorageDirectory(), "qrcode_test.png");
                    if(file.exists()){
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);

                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // The encoded text is the current time formatted as yyyy-MM-dd HH:mm:ss.
                    Bitmap bm = QrEncoder.encode(sdf.format(date));
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    showBitmapDialog(bm);

                }catch(Exception e){
                    // Any failure is only printed, and no dialog is shown.
                    e.printStackTrace();
                }

            }
        });
    }

    private void showBitmapDialog(Bitmap bm){
        if( bm!=null ){
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ImageView iv = new ImageView(this);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The image view is sized to the full display width and height in pixels.
            iv.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
            ll.addView(iv);

            iv.setImageBitmap(bm);

            new AlertDialog.Builder(this).setView(ll).create().show();
        }
    }


}
