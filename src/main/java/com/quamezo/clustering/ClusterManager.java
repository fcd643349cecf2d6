/*
 * Keeps a list of items that addItems fills and that clearItems empties. cluster() rebuilds every
 * marker from that list. Grouping uses the items' current screen positions, so the groups change
 * with the zoom. Two maps from drawn marker to item or cluster let cluster() remove the old
 * markers and let onMarkerClick find what was tapped.
 */
package com.quamezo.clustering;

import android.content.Context;
import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.quamezo.ui.IconGenerator;
import com.ralvivex.interfaces.OnMapChangeFinishListner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the items that lie within one grid cell of CLUSTER_DP on screen into a bubble with their
 * count, and draws the others with their own icons. The map's status and marker events must be
 * handed here; each finished move re-draws the groups for the new zoom and is then reported to
 * the OnMapChangeFinishListner.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener {

    /**
     * Side of a grouping cell in dp; group converts it to pixels, e.g. 240 px at density 3.
     */
    private static final int CLUSTER_DP = 80;

    private final Context mContext;
    private final BaiduMap mMap;
    private final IconGenerator mIconGenerator;
    /**
     * Appended without de-duplication, so an item added twice is drawn or counted twice.
     */
    private final List<T> mItems = new ArrayList<>();
    /**
     * Markers of items drawn singly; a marker is in at most one of the two maps.
     */
    private final Map<Marker, T> mItemMarkers = new HashMap<>();
    private final Map<Marker, Cluster<T>> mClusterMarkers = new HashMap<>();
    /**
     * When set, every item is drawn singly.
     */
    private boolean isCloseCluster = false;

    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnMapChangeFinishListner mOnMapChangeFinishListner;

    public ClusterManager(Context context, BaiduMap map) {
        mContext = context;
        mMap = map;
        mIconGenerator = new IconGenerator(context);
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    /**
     * Forgets the items; what is drawn stays until the next cluster().
     */
    public void clearItems() {
        mItems.clear();
    }

    public void setCloseCluster(boolean closeCluster) {
        isCloseCluster = closeCluster;
    }

    /**
     * Takes the markers drawn before off the map and draws the items anew for the current zoom.
     */
    public void cluster() {
        // Old markers are removed first; without this each call would stack a new set on top.
        for (Marker marker : mItemMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : mClusterMarkers.keySet()) {
            marker.remove();
        }
        mItemMarkers.clear();
        mClusterMarkers.clear();

        // Above zoom 11 items use their own icon; at 11 or below they use the city icon.
        float zoom = mMap.getMapStatus().zoom;
        for (Cluster<T> cluster : group()) {
            // A cell with one item is drawn as that item, so no bubble ever shows the count 1.
            if (cluster.getSize() == 1) {
                T item = cluster.getItems().iterator().next();
                MarkerOptions options = new MarkerOptions().position(item.getPosition())
                        .icon(zoom > 11 ? item.getBitmapDescriptor() : item.getBitmapDescriptorCity());
                mItemMarkers.put((Marker) mMap.addOverlay(options), item);
            } else {
                // The generator keeps the background as state, so it is set for this zoom before
                // each bitmap is made.
                mIconGenerator.setBackground(zoom);
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .icon(mIconGenerator.getBitmap(String.valueOf(cluster.getSize())));
                mClusterMarkers.put((Marker) mMap.addOverlay(options), cluster);
            }
        }
    }

    /**
     * Keys each item by the screen cell holding it. With 240 px cells, a point at (500, 130) gives
     * "2.0:0.0", since Math.floor returns a double. The grid is fixed to the screen, so two close
     * items on either side of a cell edge stay apart. LinkedHashMap keeps groups in the order
     * their first item was added.
     */
    private Collection<Cluster<T>> group() {
        Map<String, Cluster<T>> cells = new LinkedHashMap<>();
        int cell = Math.round(CLUSTER_DP * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mItems.size(); i++) {
            T item = mItems.get(i);
            String key;
            if (isCloseCluster) {
                // The index is unique, so each item gets a cluster of its own.
                key = String.valueOf(i);
            } else {
                Point p = mMap.getProjection().toScreenLocation(item.getPosition());
                key = Math.floor((double) p.x / cell) + ":" + Math.floor((double) p.y / cell);
            }
            Cluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cluster = new Cluster<>();
                cells.put(key, cluster);
            }
            cluster.add(item);
        }
        return cells.values();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // The markers are rebuilt before the listener runs, so it already sees the groups for the
        // new view.
        cluster();
        if (mOnMapChangeFinishListner != null) {
            mOnMapChangeFinishListner.onFinish();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mItemMarkers.containsKey(marker)) {
            return mOnClusterItemClickListener != null
                    && mOnClusterItemClickListener.onClusterItemClick(mItemMarkers.get(marker));
        }
        if (mClusterMarkers.containsKey(marker)) {
            return mOnClusterClickListener != null
                    && mOnClusterClickListener.onClusterClick(mClusterMarkers.get(marker));
        }
        return false;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public void setOnMapChangeFinishListner(OnMapChangeFinishListner listener) {
        mOnMapChangeFinishListner = listener;
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
