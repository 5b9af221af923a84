// Stand-in for the Baidu map SDK's PopupOverlay: a pop-up over the map; nothing is drawn here.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	public PopupOverlay(MapView mapView, Object clickListener) {
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
	}

	public void hidePop() {
	}
}
