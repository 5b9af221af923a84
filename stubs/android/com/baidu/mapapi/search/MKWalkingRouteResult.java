// Stand-in for the Baidu map SDK's MKWalkingRouteResult: the result of a walking route (never produced here).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
