package com.quamezo.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Items drawn together as one bubble, at the mean of their positions.
 */
public class Cluster<T extends ClusterItem> {

    private final List<T> mItems = new ArrayList<>();

    void add(T item) {
        mItems.add(item);
    }

    public LatLng getPosition() {
        double lat = 0, lng = 0;
        for (T item : mItems) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        return new LatLng(lat / mItems.size(), lng / mItems.size());
    }

    /**
     * A List at run time.
     */
    public Collection<T> getItems() {
        return mItems;
    }

    public int getSize() {
        return mItems.size();
    }
}
