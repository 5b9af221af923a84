// Stand-in for the Baidu map SDK's MKShareUrlResult: the result of a share-URL request (never produced here).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
