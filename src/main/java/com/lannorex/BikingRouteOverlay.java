/*
 * Draws the route given to setData, which must come before addToMap. It draws a green line from
 * the first step's entrance to the terminal and a node marker at each entrance. It draws no start
 * or terminal marker. Because of that, overlay i + 1 is always step i, and onMarkerClick relies on
 * this mapping.
 */
package com.lannorex;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.ralvivex.interfaces.OnAlertEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A cycling route on the map. A tap on a step's node marker is passed on as clickEvent(step index).
 */
public class BikingRouteOverlay extends OverlayManager {

    private BikingRouteLine mRouteLine;
    private OnAlertEventListener onAlertEventListener;

    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(BikingRouteLine line) {
        mRouteLine = line;
    }

    public void setOnAlertEventListener(OnAlertEventListener onAlertEventListener) {
        this.onAlertEventListener = onAlertEventListener;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<LatLng> entrances = new ArrayList<>();
        for (BikingRouteLine.BikingStep step : mRouteLine.getAllStep()) {
            entrances.add(step.getEntrance().getLocation());
        }
        // Both marker icons are null, so the list holds only the polyline followed by one node per
        // step.
        return routeOptions(entrances, mRouteLine.getTerminal().getLocation(), 0xFF2DB84C, null, null);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Index 0 is the polyline, so e.g. the marker at index 3 is step 2; a marker not in this
        // group gives -2 and is rejected.
        int step = mOverlayList.indexOf(marker) - 1;
        if (step >= 0 && step < mRouteLine.getAllStep().size()) {
            if (onAlertEventListener != null) {
                onAlertEventListener.clickEvent(step);
            }
            // The tap is consumed even without a listener; false lets the map handle taps on other
            // markers.
            return true;
        }
        return false;
    }
}
