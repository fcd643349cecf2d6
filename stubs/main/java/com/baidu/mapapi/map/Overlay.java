// Stand-in for the Baidu map SDK's Overlay: something BaiduMap.addOverlay put on the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

    abstract void draw(Canvas canvas, Projection projection);

    /** Whether a tap at view pixel (x, y) hits this overlay. */
    boolean contains(Projection projection, float x, float y) {
        return false;
    }
}
