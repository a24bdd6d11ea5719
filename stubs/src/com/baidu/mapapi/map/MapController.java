// Stand-in for the map SDK's controller: sets the placeholder MapView's centre and zoom. Taps are
// always on (the app only ever turns them on).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
	}

	public void setZoom(float zoom) {
		mapView.zoom = zoom;
		mapView.moved();
	}

	public void animateTo(GeoPoint pt) {
		mapView.centerLat = pt.getLatitudeE6() / 1E6;
		mapView.centerLng = pt.getLongitudeE6() / 1E6;
		mapView.moved();
	}
}
