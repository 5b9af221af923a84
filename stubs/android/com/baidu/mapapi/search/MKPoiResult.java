// Stand-in for the Baidu map SDK's MKPoiResult: the result of a place search (never produced here).
package com.baidu.mapapi.search;

public class MKPoiResult {
}
