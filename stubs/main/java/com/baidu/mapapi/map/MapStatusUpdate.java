// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map status, made by
// MapStatusUpdateFactory.
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {

    /** The status the map gets from this update. */
    abstract MapStatus apply(BaiduMap map);
}
