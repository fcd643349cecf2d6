// Stand-in for the Baidu map SDK's WalkingRouteLine and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<WalkingStep> steps) {
        super(starting, terminal, distance, duration, steps);
    }

    /**
     * Steps hold just an entrance here; SDK steps also give exits, instructions.
     */
    public static class WalkingStep extends RouteStep {
        private final RouteNode entrance;

        WalkingStep(RouteNode entrance) {
            this.entrance = entrance;
        }

        public RouteNode getEntrance() {
            return entrance;
        }
    }
}
