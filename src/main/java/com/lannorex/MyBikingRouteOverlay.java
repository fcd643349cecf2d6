package com.lannorex;

import com.baidu.mapapi.map.BaiduMap;

/**
 * The cycling route MainActivity draws, with no start or terminal icon (the screen draws its own start).
 */
public class MyBikingRouteOverlay extends BikingRouteOverlay {

    public MyBikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }
}
