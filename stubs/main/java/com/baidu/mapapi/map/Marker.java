// Stand-in for the Baidu map SDK's Marker: an icon whose bottom centre stands on its position.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        if (icon != null) {
            icon.drawAt(canvas, projection.toScreenLocation(position), 0);
        }
    }

    @Override
    boolean contains(Projection projection, float x, float y) {
        return icon != null && icon.boundsAt(projection.toScreenLocation(position), 0).contains(x, y);
    }
}
