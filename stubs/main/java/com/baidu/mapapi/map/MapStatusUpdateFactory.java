// Stand-in for the Baidu map SDK's MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(BaiduMap map) {
                MapStatus current = map.getMapStatus();
                return new MapStatus(status.target != null ? status.target : current.target,
                        Float.isNaN(status.zoom) ? current.zoom : status.zoom);
            }
        };
    }

    /** Centres the bounds and zooms so that they fit into the map view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(BaiduMap map) {
                return new MapStatus(Projection.center(bounds),
                        Projection.zoomToFit(map, bounds, map.getWidth(), map.getHeight()));
            }
        };
    }

    /** Centres the bounds and zooms so that they fit into width x height pixels. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(BaiduMap map) {
                return new MapStatus(Projection.center(bounds), Projection.zoomToFit(map, bounds, width, height));
            }
        };
    }
}
