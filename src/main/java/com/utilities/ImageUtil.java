/*
 * Bitmap helpers. Two methods scale to a target size, one through a Matrix and one through
 * createScaledBitmap. The third cuts the centred square of the shorter edge and scales it to a
 * given side.
 */
package com.utilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

    /**
     * Scales the bitmap to width x height pixels.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, float height) {
        Matrix matrix = new Matrix();
        // Each scale factor is the target size over the source size, so 400x200 to 100x100 gives
        // 0.25 and 0.5. Casting width to float avoids integer division.
        matrix.postScale((float) width / bitmap.getWidth(), height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap resetBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The middle square of the bitmap, edgeLength pixels wide.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The square's side is the shorter edge, offset by half the excess. A 400x300 bitmap gives
        // a 300 square starting at x=50, y=0, which is then scaled to edgeLength.
        int shortEdge = Math.min(width, height);
        Bitmap square = Bitmap.createBitmap(bitmap, (width - shortEdge) / 2, (height - shortEdge) / 2, shortEdge, shortEdge);
        return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
    }
}
