// Stand-in for the Baidu map SDK's BitmapDescriptor: the Bitmap of a marker or info window.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

public class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Where the bitmap goes when its bottom centre stands yOffset pixels above the point. */
    RectF boundsAt(Point point, int yOffset) {
        float bottom = point.y - yOffset;
        return new RectF(point.x - bitmap.getWidth() / 2f, bottom - bitmap.getHeight(),
                point.x + bitmap.getWidth() / 2f, bottom);
    }

    void drawAt(Canvas canvas, Point point, int yOffset) {
        RectF bounds = boundsAt(point, yOffset);
        canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
    }
}
