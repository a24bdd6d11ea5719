// Stand-in for the map SDK's item overlay. The placeholder MapView draws each item as a dot and
// calls onTap(index) when a dot is tapped, onTap(GeoPoint, MapView) when the map elsewhere is tapped.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	/**
	 * The marker and map view are ignored here. The SDK's overlay draws items with the default
	 * marker.
	 */
	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	@SuppressWarnings("unchecked")
	public T getItem(int index) {
		return (T) items.get(index);
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
