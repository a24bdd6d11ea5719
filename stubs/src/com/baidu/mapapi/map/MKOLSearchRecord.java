package com.baidu.mapapi.map;

/**
 * Stands in for the map vendor's offline-map service: one city that offers an offline map.
 */
public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** package size in bytes */
	public int size;

	MKOLSearchRecord(int cityID, String cityName, int size) {
		this.cityID = cityID;
		this.cityName = cityName;
		this.size = size;
	}
}
