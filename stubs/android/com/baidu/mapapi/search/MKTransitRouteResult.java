// Stand-in for the Baidu map SDK's MKTransitRouteResult: the result of a transit route (never produced here).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
