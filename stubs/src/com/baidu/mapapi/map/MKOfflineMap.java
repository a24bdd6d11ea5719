// Stand-in for the map SDK's offline-map service. Nothing is fetched: the city catalogue and the
// local maps are kept in memory for the life of the process, and a download advances by itself in
// steps on the main thread, telling the listener after each step.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final int STEP = 10; // percent per step
	private static final long STEP_DELAY = 200; // ms between steps

	// cities offering an offline map
	private static final MKOLSearchRecord[] CITIES = {
			new MKOLSearchRecord(1, "北京市", 18200000),
			new MKOLSearchRecord(2, "上海市", 16900000),
			new MKOLSearchRecord(3, "广州市", 12400000),
			new MKOLSearchRecord(4, "深圳市", 11800000),
			new MKOLSearchRecord(5, "杭州市", 9700000),
			new MKOLSearchRecord(6, "成都市", 10300000) };

	// local maps, by city id
	private static final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord r : CITIES) {
			list.add(r);
		}
		return list;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(local.values());
	}

	/** Starts (or resumes) the download of a city; false for an unknown or finished city. */
	public boolean start(final int cityID) {
		MKOLSearchRecord city = null;
		for (MKOLSearchRecord r : CITIES) {
			if (r.cityID == cityID) {
				city = r;
			}
		}
		if (city == null) {
			return false;
		}
		MKOLUpdateElement e = local.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = city.cityID;
			e.cityName = city.cityName;
			e.size = city.size;
			local.put(cityID, e);
		} else if (e.status != MKOLUpdateElement.SUSPENDED) {
			return false; // already downloading or finished
		}
		e.status = MKOLUpdateElement.DOWNLOADING;
		handler.postDelayed(new Step(e), STEP_DELAY);
		return true;
	}

	public boolean remove(int cityID) {
		return local.remove(cityID) != null;
	}

	/** Stops this instance's downloads (they stay suspended) and forgets the listener. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		for (MKOLUpdateElement e : local.values()) {
			if (e.status == MKOLUpdateElement.DOWNLOADING) {
				e.status = MKOLUpdateElement.SUSPENDED;
			}
		}
		listener = null;
	}

	private class Step implements Runnable {
		private final MKOLUpdateElement e;

		Step(MKOLUpdateElement e) {
			this.e = e;
		}

		@Override
		public void run() {
			if (local.get(e.cityID) != e) {
				return; // removed meanwhile
			}
			e.ratio = Math.min(100, e.ratio + STEP);
			if (e.ratio == 100) {
				e.status = MKOLUpdateElement.FINISHED;
			} else {
				handler.postDelayed(this, STEP_DELAY);
			}
			if (listener != null) {
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
			}
		}
	}
}
