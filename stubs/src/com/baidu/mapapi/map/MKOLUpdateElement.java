// Stand-in for the map SDK's offline-map service: state of one local (downloaded or downloading)
// city map.
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	/** downloaded percent, 0-100 */
	public int ratio;
	public int status;
	public int size;
}
