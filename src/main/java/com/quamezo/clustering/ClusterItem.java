package com.quamezo.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * ClusterItem represents a marker on the map.
 */
public interface ClusterItem {
    /**
     * The position of this marker. This must always return the same value.
     */
    LatLng getPosition();

    /**
     * The icon of this marker.
     */
    BitmapDescriptor getBitmapDescriptor();

    /**
     * The icon of this marker at city level.
     */
    BitmapDescriptor getBitmapDescriptorCity();
}
