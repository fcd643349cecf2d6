// Stand-in for the Baidu map SDK's DrivingRouteResult; the stand-in search plans no driving routes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
