package com.talvavia.dysdk.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The scan area of the capture screen, declared in its layout: the camera preview surface, the
 * viewfinder drawn over it and, in the middle, the button that asks for the camera permission.
 */
public class ScanLayout extends FrameLayout {
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final Button btnCameraPermission;

    public ScanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewfinderView = new ViewfinderView(context);
        addView(viewfinderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        btnCameraPermission = new Button(context);
        btnCameraPermission.setText(context.getResources().getIdentifier(
                "shunbdy_sdk_capture_btn_camera_permission", "string", context.getPackageName()));
        addView(btnCameraPermission, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Button getBtnCameraPermission() {
        return btnCameraPermission;
    }
}
