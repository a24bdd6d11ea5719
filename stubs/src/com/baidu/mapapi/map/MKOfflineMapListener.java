package com.baidu.mapapi.map;

/**
 * Stands in for the map vendor's offline-map service: listener told about download progress
 * (called on the main thread).
 */
public interface MKOfflineMapListener {

	/** type is MKOfflineMap.TYPE_DOWNLOAD_UPDATE, state the city id whose download moved on. */
	void onGetOfflineMapState(int type, int state);
}
