// Stand-in for the map SDK's engine manager. There is no engine and no key check: init just
// succeeds without calling the listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
