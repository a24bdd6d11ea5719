/*
 * Shows the device's position on a Baidu map. onCreate sets up the map and, only when the network
 * is connected, initLoc starts a LocationClient that reports to MyLocationListenner. Each fix is
 * written into the shared LocationData, which the LocationOverlay displays, and the first fix
 * recenters the map. The map view follows the activity lifecycle callbacks, and the client is
 * stopped in onDestroy.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renvomex.app.R;
import com.renvomex.utils.CommonUtil;

/**定位信息
 */
public class LocationMapActivity extends Activity {
	
	private MapView mMapView = null;
	private MapController mMapController = null;
	private PopupOverlay pop = null;
	/**
	 * A shared mutable fix: the listener fills it, and the overlay and dispatchTap read it.
	 */
	private LocationData locData;
	private LocationClient mLocClient;
	public TextView latitude,longitude;
	// 定位图层
	private LocationOverlay myLocationOverlay;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared after the first fix, so later updates move the marker without recentering the map.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private GeoPoint locGeoPoint;
	private double locLatitude;
	private double locLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map_layout);
		setupActionbar();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		// Without a network connection initLoc is skipped, so mLocClient stays null; onDestroy
		// checks for that.
		if (!CommonUtil.isNetConnected(this)) {
			CommonUtil.toast(this, getResources().getString(R.string.no_open_net));
		} else
			initLoc();
	}

	/** 初始化定位
	 * initLoc
	 */
	private void initLoc() {

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// setScanSpan takes milliseconds, so 60000 asks for an update about every 60 seconds;
		// "bd09ll" asks for Baidu coordinates in latitude and longitude degrees.
		option.setScanSpan(60000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
		mLocClient.requestNotifyLocation();

		// 定位图层初始化
		myLocationOverlay = new LocationOverlay(mMapView);
		// The overlay is bound to the same locData object the listener later changes, and the
		// listener sets it again after each fix.
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();

		mMapView.refresh();

	}

	/** 设置actionbar
	 *
	 * setupActionbar
	 */
	private void setupActionbar() {
		TextView actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		if (actionbar_back != null) {

			actionbar_back.setVisibility(View.VISIBLE);
			actionbar_back.setText("确定");
			actionbar_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					actionbar_back.setText("返回");
					LocationMapActivity.this.finish();
				}
			});
		}
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		if (actionbar_title != null) {
			actionbar_title.setText("选择位置");
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// mLocClient is null when the network check in onCreate skipped initLoc.
		if (mLocClient != null)
		mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/** 定位
	 */
	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Tapping the location marker recenters the map on the latest fix and returns true to
		 * consume the tap. GeoPoint takes microdegrees, so 31.5 degrees becomes 31500000.
		 */
		protected boolean dispatchTap() {
			mMapController.animateTo(new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)));
			return true;
		}

	}

	/** 使用百度的监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped, and the previous data stays in place.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();

			locGeoPoint = new GeoPoint((int) locData.latitude,
					(int) locData.longitude);
			locLatitude = locData.latitude;
			locLongitude = locData.longitude;

			// Radius and direction are copied into locData along with the coordinates before the
			// overlay is refreshed.
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			// Only the first fix animates the map; isFirstLoc is cleared right after, whatever its
			// value was.
			if (isFirstLoc) {
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
			}
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
