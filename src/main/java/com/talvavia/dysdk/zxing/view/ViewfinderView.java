/*
 * Draws the scan overlay above the camera preview and redraws itself about every 60 ms while it is
 * being drawn. The decode thread hands in candidate points through addPossibleResultPoint under a
 * lock on possiblePoints. Each onDraw takes the points and clears the list, so a point is drawn at
 * most once. Points are placed only after setCameraManager has supplied a manager with a known,
 * non-zero camera resolution.
 */
package com.talvavia.dysdk.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.talvavia.dysdk.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: a dimmed mask around a square frame, the frame's corners, a
 * moving scan line and the points the decoder has found.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 60L;
    private static final int MASK_COLOR = 0x80000000;
    private static final int FRAME_COLOR = 0xFF22CC66;
    private static final int POINT_COLOR = 0xC0FFCC00;
    /**
     * Caps the points held between two draws; any further points are dropped until the next draw
     * empties the list.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the decode thread, which adds, and the UI thread, which takes and clears, so every
     * access locks on this list.
     */
    private final List<ResultPoint> possiblePoints = new ArrayList<>();
    private CameraManager cameraManager;
    /**
     * The scan line's distance below the frame top, advanced on each draw and wrapped by the frame
     * height.
     */
    private int scanLineOffset;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Called from the decode thread.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possiblePoints) {
            if (possiblePoints.size() < MAX_POINTS) {
                possiblePoints.add(point);
            }
        }
        // postInvalidate rather than invalidate, because this runs off the UI thread.
        postInvalidate();
    }

    /** 扫描框: a centred square of 3/5 of the shorter side. */
    private Rect getFrameRect() {
        // For a 1080x1920 view: side is 1080 * 3 / 5 = 648, left is (1080 - 648) / 2 = 216, top is
        // (1920 - 648) / 2 = 636, so the frame is (216, 636)-(864, 1284).
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrameRect();
        // The frame is empty before layout, when the size is 0; returning here also skips
        // postInvalidateDelayed, so the animation pauses until something else invalidates the
        // view.
        if (frame.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands, above, left, right and below, dim everything except the frame itself.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        int length = frame.width() / 8;
        // With the 648 px frame, each corner arm is 81 px long and max(4, 10) = 10 px thick.
        int thickness = Math.max(4, frame.width() / 60);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thickness, paint);
        canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thickness, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thickness, frame.bottom - length, frame.right, frame.bottom, paint);

        // 扫描线
        int lineY = frame.top + scanLineOffset;
        canvas.drawRect(frame.left + thickness, lineY, frame.right - thickness, lineY + thickness / 2 + 1, paint);
        // With a 648 px frame the step is 12, so the line goes 0, 12, … 636 and then 648 % 648
        // wraps it to 0 after 54 draws, roughly 3.2 s at 60 ms per draw; the empty-frame check
        // keeps the divisor above 0.
        scanLineOffset = (scanLineOffset + Math.max(1, frame.height() / 50)) % frame.height();

        drawPossiblePoints(canvas, width, height);
        // Schedules the next draw, which makes onDraw repeat on its own.
        postInvalidateDelayed(ANIMATION_DELAY);
    }

    /**
     * The points are in preview-frame coordinates. The frame is landscape and is shown turned a
     * quarter clockwise in this portrait view, so (x, y) lands at (frameHeight - y, x), scaled.
     */
    private void drawPossiblePoints(Canvas canvas, int width, int height) {
        Point resolution = cameraManager == null ? null : cameraManager.getCameraResolution();
        List<ResultPoint> points;
        synchronized (possiblePoints) {
            points = new ArrayList<>(possiblePoints);
            // The points are taken and cleared before the resolution check, so without a
            // resolution they are discarded instead of piling up to MAX_POINTS.
            possiblePoints.clear();
        }
        if (resolution == null || resolution.x == 0 || resolution.y == 0) {
            return;
        }
        paint.setColor(POINT_COLOR);
        // resolution.x is the landscape width; for 1920x1080 in a 1080x1920 view, both scales are
        // 1, and a point (960, 540) is drawn at (1080 - 540, 960) = (540, 960).
        float scaleX = (float) width / resolution.y;
        float scaleY = (float) height / resolution.x;
        for (ResultPoint point : points) {
            canvas.drawCircle((resolution.y - point.getY()) * scaleX, point.getX() * scaleY, 6f, paint);
        }
    }
}
