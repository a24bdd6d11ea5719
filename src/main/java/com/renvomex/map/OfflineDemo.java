/*
 * Activity that manages offline map data through the map SDK's MKOfflineMap. The top list shows
 * every city that offers an offline package, with its size, and tapping one starts its download.
 * The bottom list shows the local packages with their status and progress, plus a remove button
 * for each. The activity is the SDK listener, so progress callbacks, starts and removals all go
 * through updateView, which refetches the local info and redraws. mOffline is created in onCreate
 * and destroyed in onDestroy, so list actions depend on that span.
 */
package com.renvomex.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.renvomex.app.R;

import java.util.ArrayList;

/**
 * Offline maps: cities that offer an offline map (tap to download) and the local maps with their
 * progress (remove button per map).
 */
public class OfflineDemo extends Activity implements MKOfflineMapListener {

	private MKOfflineMap mOffline;
	private ArrayList<MKOLSearchRecord> cities;
	private ArrayList<MKOLUpdateElement> localMapList = new ArrayList<MKOLUpdateElement>();
	private LocalMapAdapter lAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		setupActionbar();

		mOffline = new MKOfflineMap();
		// init registers this activity as the listener for state callbacks; the city and local
		// lists below are read only after it.
		mOffline.init(this);

		// 可下载城市
		cities = mOffline.getOfflineCityList();
		ArrayList<String> names = new ArrayList<String>();
		for (MKOLSearchRecord r : cities) {
			// Each row reads like "<city>  (12.3M)".
			names.add(r.cityName + "  (" + formatSize(r.size) + ")");
		}
		ListView allcitylist = (ListView) findViewById(R.id.allcitylist);
		allcitylist.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		allcitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MKOLSearchRecord r = cities.get(position);
				// When start returns false, the toast reports the city as already local; the list
				// is refreshed either way.
				if (mOffline.start(r.cityID)) {
					Toast.makeText(OfflineDemo.this, "开始下载：" + r.cityName, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OfflineDemo.this, r.cityName + "已在本地地图中", Toast.LENGTH_SHORT).show();
				}
				updateView();
			}
		});

		// 本地地图
		ListView localmaplist = (ListView) findViewById(R.id.localmaplist);
		// The adapter reads the localMapList field on every call, so updateView can swap the list
		// object without resetting the adapter.
		lAdapter = new LocalMapAdapter();
		localmaplist.setAdapter(lAdapter);
		// First fill of the local maps, after the adapter exists so that notifyDataSetChanged has
		// a target.
		updateView();
	}

	private void setupActionbar() {
		TextView actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.offline_title);
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar_back.setVisibility(View.VISIBLE);
	}

	private void updateView() {
		// Replaces the list object rather than refilling it; LocalMapAdapter reads the field, not
		// a copy.
		localMapList = mOffline.getAllUpdateInfo();
		lAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Only download progress events refresh the view; other event types are ignored.
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			// state 为城市id，下载进度有变化
			updateView();
		}
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, so the offline map resources are freed while the
		// activity still exists.
		mOffline.destroy();
		super.onDestroy();
	}

	private static String formatSize(int size) {
		// Converts bytes to megabytes with one decimal: 5,242,880 bytes gives "5.0M".
		return String.format("%.1fM", size / (1024.0 * 1024.0));
	}

	/**
	 * Adapter over the outer localMapList field, so rebound rows always read the current list.
	 */
	private class LocalMapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int position) {
			return localMapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused without a holder, so their views are looked up on every call.
				convertView = View.inflate(OfflineDemo.this, R.layout.offline_localmap_list, null);
			}
			final MKOLUpdateElement e = localMapList.get(position);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView ratio = (TextView) convertView.findViewById(R.id.ratio);
			Button remove = (Button) convertView.findViewById(R.id.remove);
			title.setText(e.cityName + "  (" + formatSize(e.size) + ")");
			// Any status other than finished or downloading is shown as paused, with its
			// percentage.
			if (e.status == MKOLUpdateElement.FINISHED) {
				ratio.setText("已下载");
			} else if (e.status == MKOLUpdateElement.DOWNLOADING) {
				ratio.setText("下载中 " + e.ratio + "%");
			} else {
				ratio.setText("已暂停 " + e.ratio + "%");
			}
			// A fresh listener on each bind captures this row's element, so a recycled row removes
			// the city it now shows.
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOffline.remove(e.cityID);
					updateView();
					// The toast appears after the list has already been refreshed.
					Toast.makeText(OfflineDemo.this, "已删除：" + e.cityName, Toast.LENGTH_SHORT).show();
				}
			});
			return convertView;
		}
	}
}
