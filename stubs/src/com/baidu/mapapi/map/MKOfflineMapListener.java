// Stand-in for the map SDK's offline-map service: listener told about download progress (called on
// the main thread).
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {

	/** type is MKOfflineMap.TYPE_DOWNLOAD_UPDATE, state the city id whose download moved on. */
	void onGetOfflineMapState(int type, int state);
}
