// Stand-in for the Baidu map SDK's RouteStep: the base of a route's steps.
package com.baidu.mapapi.search.core;

public class RouteStep {
}
