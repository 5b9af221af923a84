// Stand-in for the Baidu map SDK's MKSearch: there is no map search service here; requests are not sent.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int geocode(String address, String city) {
		return -1;
	}
}
