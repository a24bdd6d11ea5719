package com.baidu.mapapi.map;

/**
 * Stands in for the map vendor's offline-map service: state of one local (downloaded or
 * downloading) city map.
 */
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
