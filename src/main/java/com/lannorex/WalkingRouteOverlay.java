/*
 * Draws the route given to setData in blue, with a node marker at each step entrance. Start and
 * terminal icons come from the getters, which subclasses override. When those icons are given,
 * they are added after all node markers, so they sit at the end of the overlay list.
 */
package com.lannorex;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking route on the map; start and terminal markers come from the overridable getters
 * (none when they return null).
 */
public class WalkingRouteOverlay extends OverlayManager {

    private WalkingRouteLine mRouteLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        mRouteLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<LatLng> entrances = new ArrayList<>();
        for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
            entrances.add(step.getEntrance().getLocation());
        }
        return routeOptions(entrances, mRouteLine.getTerminal().getLocation(), 0xFF3A8EE6,
                getStartMarker(), getTerminalMarker());
    }

    /**
     * The start marker goes on the first point: the first step's entrance, or the terminal when
     * the route has no steps.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }
}
