package com.lannorex;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.telnerex.ralvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of overlays put on the map together. A route is drawn as its line, a node marker at the
 * entrance of each step (overlay i + 1 is step i) and the start and terminal markers when given.
 * Set it as a marker click listener of the map to hear taps on its markers.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    protected final BaiduMap mBaiduMap;
    protected final List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
        for (OverlayOptions options : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(options));
        }
    }

    /**
     * Moves and zooms the map so that every marker and line of this group is in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean empty = true;
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
                empty = false;
            } else if (overlay instanceof Polyline) {
                for (LatLng point : ((Polyline) overlay).getPoints()) {
                    builder.include(point);
                    empty = false;
                }
            }
        }
        if (!empty) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    protected List<OverlayOptions> routeOptions(List<LatLng> stepEntrances, LatLng terminal, int color,
                                                BitmapDescriptor startMarker, BitmapDescriptor terminalMarker) {
        List<OverlayOptions> options = new ArrayList<>();
        List<LatLng> points = new ArrayList<>(stepEntrances);
        points.add(terminal);
        options.add(new PolylineOptions().points(points).color(color).width(10));
        BitmapDescriptor node = BitmapDescriptorFactory.fromResource(R.mipmap.ic_route_node);
        for (LatLng entrance : stepEntrances) {
            options.add(new MarkerOptions().position(entrance).icon(node));
        }
        if (startMarker != null) {
            options.add(new MarkerOptions().position(points.get(0)).icon(startMarker));
        }
        if (terminalMarker != null) {
            options.add(new MarkerOptions().position(terminal).icon(terminalMarker));
        }
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
