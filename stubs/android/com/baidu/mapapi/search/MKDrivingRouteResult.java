// Stand-in for the Baidu map SDK's MKDrivingRouteResult: the result of a driving route (never produced here).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
