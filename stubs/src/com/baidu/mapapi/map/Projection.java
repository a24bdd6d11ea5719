// Stand-in for the map SDK's projection: linear, around the MapView's centre at its zoom scale.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = mapView.pixelsPerDegree();
		double lat = mapView.centerLat - (y - mapView.getHeight() / 2.0) / scale;
		double lng = mapView.centerLng + (x - mapView.getWidth() / 2.0) / scale;
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	public Point toPixels(GeoPoint pt, Point out) {
		if (out == null)
			out = new Point();
		double scale = mapView.pixelsPerDegree();
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (pt.getLongitudeE6() / 1E6 - mapView.centerLng) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (pt.getLatitudeE6() / 1E6 - mapView.centerLat) * scale);
		return out;
	}
}
