// Stand-in for the Baidu map SDK's Projection: Web-Mercator math between LatLng and the map view's
// pixels, with the status target at the view's centre and Baidu's scale: at level z one pixel spans
// 2^(18 - z) metres at the equator.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double scale = worldSize(status.zoom);
        double x = x(status.target.longitude) + (point.x - map.getWidth() / 2.0) / scale;
        double y = y(status.target.latitude) + (point.y - map.getHeight() / 2.0) / scale;
        return new LatLng(latitude(y), x * 360 - 180);
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = map.getMapStatus();
        double scale = worldSize(status.zoom);
        double px = (x(latLng.longitude) - x(status.target.longitude)) * scale + map.getWidth() / 2.0;
        double py = (y(latLng.latitude) - y(status.target.latitude)) * scale + map.getHeight() / 2.0;
        return new Point((int) Math.round(px), (int) Math.round(py));
    }

    /** The Mercator centre of the bounds. */
    static LatLng center(LatLngBounds bounds) {
        return new LatLng(latitude((y(bounds.northeast.latitude) + y(bounds.southwest.latitude)) / 2),
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
    }

    /** The largest zoom at which the bounds fit into width x height pixels. */
    static float zoomToFit(BaiduMap map, LatLngBounds bounds, int width, int height) {
        double dx = Math.abs(x(bounds.northeast.longitude) - x(bounds.southwest.longitude));
        double dy = Math.abs(y(bounds.northeast.latitude) - y(bounds.southwest.latitude));
        double unit = worldSize(0);
        double zx = dx == 0 ? BaiduMap.MAX_ZOOM : Math.log(width / (dx * unit)) / Math.log(2);
        double zy = dy == 0 ? BaiduMap.MAX_ZOOM : Math.log(height / (dy * unit)) / Math.log(2);
        return (float) Math.min(zx, zy);
    }

    private static double worldSize(float zoom) {
        return 40075016.686 * Math.pow(2, zoom - 18);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
