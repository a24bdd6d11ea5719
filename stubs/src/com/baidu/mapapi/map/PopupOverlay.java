// Stand-in for the map SDK's popup bubble: the view is added to the MapView as a child at the
// point's pixel position, so its own child views get the clicks. The map shows one popup at a time.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	private final MapView mapView;
	View view;
	GeoPoint point;
	int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		mapView.hidePopup(mapView.popup);
		this.view = view;
		this.point = point;
		this.yOffset = yOffset;
		mapView.showPopup(this);
	}

	public void hidePop() {
		mapView.hidePopup(this);
	}
}
