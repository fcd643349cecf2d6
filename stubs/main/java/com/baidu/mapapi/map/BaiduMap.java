// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, the map status (target, zoom),
// the info window, the my-location data and the listeners of one MapView. A status update takes
// effect at once and is reported as start, change and finish. Marker click listeners add up, as in
// the SDK: each one set is told of every marker tap.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 21;

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    // Opens over the centre of Beijing, as the SDK does before a status is set.
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    private OnMapStatusChangeListener mapStatusChangeListener;
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    /**
     * This stub takes the flag and draws nothing, while the SDK lays a live traffic layer over the
     * map when it is enabled.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return projection;
    }

    /** No animation here: the new status is set at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.apply(this);
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeStart(status);
        }
        status = new MapStatus(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        view.invalidate();
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChange(status);
            mapStatusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
        view.invalidate();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        view.invalidate();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        view.invalidate();
    }

    int getWidth() {
        return view.getWidth();
    }

    int getHeight() {
        return view.getHeight();
    }

    float getDensity() {
        return view.getResources().getDisplayMetrics().density;
    }

    void mapLoaded() {
        if (mapLoadedCallback != null) {
            mapLoadedCallback.onMapLoaded();
        }
    }

    void draw(Canvas canvas) {
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, projection);
        }
        if (myLocationEnabled && myLocationData != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocationData.latitude, myLocationData.longitude));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(p.x, p.y, 8 * getDensity(), paint);
            paint.setColor(0xFF3A8EE6);
            canvas.drawCircle(p.x, p.y, 6 * getDensity(), paint);
        }
        if (infoWindow != null) {
            infoWindow.draw(canvas, projection);
        }
    }

    /** A tap on the info window, else on the topmost marker's icon, else on the map. */
    void tap(float x, float y) {
        if (infoWindow != null && infoWindow.contains(projection, x, y)) {
            if (infoWindow.listener != null) {
                infoWindow.listener.onInfoWindowClick();
            }
            return;
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.contains(projection, x, y)) {
                for (OnMarkerClickListener listener : new ArrayList<>(markerClickListeners)) {
                    listener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
