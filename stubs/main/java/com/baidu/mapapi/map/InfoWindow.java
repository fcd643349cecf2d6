// Stand-in for the Baidu map SDK's InfoWindow: a bitmap shown above a point; a tap on it calls
// its listener.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    private final BitmapDescriptor bitmap;
    private final LatLng position;
    private final int yOffset;
    final OnInfoWindowClickListener listener;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.bitmap = bitmap;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    void draw(Canvas canvas, Projection projection) {
        bitmap.drawAt(canvas, projection.toScreenLocation(position), yOffset);
    }

    boolean contains(Projection projection, float x, float y) {
        return bitmap.boundsAt(projection.toScreenLocation(position), yOffset).contains(x, y);
    }
}
