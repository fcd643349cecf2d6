// Stand-in for the Baidu map SDK's Overlay: something BaiduMap.addOverlay put on the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

    BaiduMap map;

    /** Takes this overlay off its map. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    abstract void draw(Canvas canvas, Projection projection);

    /** Whether a tap at view pixel (x, y) hits this overlay. */
    boolean contains(Projection projection, float x, float y) {
        return false;
    }
}
