// Stand-in for the Baidu map SDK's RoutePlanSearch: with no road data, a route is the straight line
// from origin to destination, one step long; its distance is the great circle in metres and its
// time comes from a fixed speed (riding 4 m/s, walking 1.2 m/s). Answers arrive on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {

    private static final double BIKING_SPEED = 4.0;
    private static final double WALKING_SPEED = 1.2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        RouteNode start = new RouteNode(option.from.location);
        RouteNode end = new RouteNode(option.to.location);
        int distance = distance(start, end);
        BikingRouteLine.BikingStep step = new BikingRouteLine.BikingStep(start, "骑行" + distance + "米，到达终点");
        final BikingRouteResult result = new BikingRouteResult(Collections.singletonList(new BikingRouteLine(
                start, end, distance, (int) Math.round(distance / BIKING_SPEED), Collections.singletonList(step))));
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetBikingRouteResult(result);
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        RouteNode start = new RouteNode(option.from.location);
        RouteNode end = new RouteNode(option.to.location);
        int distance = distance(start, end);
        WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(start);
        final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(new WalkingRouteLine(
                start, end, distance, (int) Math.round(distance / WALKING_SPEED), Collections.singletonList(step))));
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    private static int distance(RouteNode start, RouteNode end) {
        return (int) Math.round(DistanceUtil.getDistance(start.getLocation(), end.getLocation()));
    }
}
