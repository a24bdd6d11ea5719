// Stand-in for the location SDK's options. The LocationClient stand-in gives one fix per request
// whatever they say, so they go unused.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
