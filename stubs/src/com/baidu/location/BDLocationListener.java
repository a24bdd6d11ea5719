// Stand-in for the location SDK's listener (positions from the LocationClient stand-in).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
