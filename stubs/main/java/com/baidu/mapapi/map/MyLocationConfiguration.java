// Stand-in for the Baidu map SDK's MyLocationConfiguration; the stand-in map always draws the
// location as a plain blue dot.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
