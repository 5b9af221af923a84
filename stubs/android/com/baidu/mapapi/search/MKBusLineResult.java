// Stand-in for the Baidu map SDK's MKBusLineResult: the result of a bus line (never produced here).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
