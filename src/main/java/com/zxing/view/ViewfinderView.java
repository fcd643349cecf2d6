/*
 * Holds no scan state of its own: each draw reads the framing rectangle from the CameraManager
 * given to setCameraManager, and drawViewfinder only asks for a redraw. Until a manager is set, or
 * while it has no rectangle, nothing is drawn.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telnerex.ralvivex.R;
import com.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything outside the framing rectangle and outlines
 * the rectangle in the brand yellow.
 */
public final class ViewfinderView extends View {

    /**
     * One paint serves both the fill and the outline; onDraw sets style and color before each use,
     * so the outline settings never leak into the next mask.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinderMask);
        frameColor = getResources().getColor(R.color.yellow);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // The mask is four rectangles: full-width bands above and below the frame, and side strips
        // only between frame.top and frame.bottom, so no area is painted twice. E.g. a 1080x1920
        // view with frame (240,660,840,1260) gets bands over rows 0-660 and 1260-1920 and strips
        // over columns 0-240 and 840-1080.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, e.g. 6 px at density 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
    }
}
