// Stand-in for the device's positioning: after start() and on each requestLocation() it posts one
// fix to the main looper, taken from the setting renvomex.location ("lat,lng", bd09ll degrees,
// default "39.915,116.404"). Nothing is delivered after stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		deliver();
	}

	public void requestLocation() {
		deliver();
	}

	public void requestNotifyLocation() {
	}

	public void stop() {
		started = false;
	}

	private void deliver() {
		if (!started)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				String[] s = System.getProperty("renvomex.location", "39.915,116.404").split(",");
				BDLocation loc = new BDLocation(Double.parseDouble(s[0].trim()),
						Double.parseDouble(s[1].trim()), 0f, 0f);
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(loc);
			}
		});
	}
}
