// Stand-in for the map SDK's own-position overlay. The placeholder MapView draws the position as a
// dot and calls dispatchTap() when it is tapped.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/**
	 * Does nothing here, so no compass is drawn, unlike the SDK's overlay, which shows one.
	 */
	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}
}
