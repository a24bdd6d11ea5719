// Stand-in for the map SDK's own-position data shown by MyLocationOverlay (degrees, metres, degrees).
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
