// Stand-in for the Baidu map SDK's BMapManager: no map engine here (Static.HAS_MAP is false); init always succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
