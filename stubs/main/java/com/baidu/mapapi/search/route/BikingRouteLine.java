// Stand-in for the Baidu map SDK's BikingRouteLine and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class BikingRouteLine extends RouteLine<BikingRouteLine.BikingStep> {

    BikingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<BikingStep> steps) {
        super(starting, terminal, distance, duration, steps);
    }

    /**
     * Keeps only entrance and instructions; the SDK's step also gives its exit and way points.
     */
    public static class BikingStep extends RouteStep {
        private final RouteNode entrance;
        private final String instructions;

        BikingStep(RouteNode entrance, String instructions) {
            this.entrance = entrance;
            this.instructions = instructions;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public String getInstructions() {
            return instructions;
        }
    }
}
