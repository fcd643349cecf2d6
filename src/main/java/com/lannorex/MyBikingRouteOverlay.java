package com.lannorex;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.telnerex.ralvivex.R;

/**
 * While useDefaultIcon stays false, getStartMarker and getTerminalMarker return null instead of
 * the icon_st and icon_en drawables.
 */
public class MyBikingRouteOverlay extends BikingRouteOverlay {

    private boolean useDefaultIcon = false;

    public MyBikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public BitmapDescriptor getStartMarker() {
        if (useDefaultIcon) {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        }
        return null;
    }

    @Override
    public BitmapDescriptor getTerminalMarker() {
        if (useDefaultIcon) {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        }
        return null;
    }
}
