/*
 * Shows a Baidu map centred on the device's position and plots nearby shops fetched from a server.
 * onCreate sets up the map and calls initLoc, which starts the location client. The first fix
 * delivered to MyLocationListenner triggers getNearShop; its reply goes through parseNearShopXml
 * into shopInfoList, and initOverlay then draws one marker per entry and creates the popup.
 * PhoneItemizedOverlay.onTap reads shopInfoList by marker position to fill the popup and its name,
 * call and navigation actions. Shared state (locData, shopInfoList, pop, locLatitude/locLongitude)
 * is written by the location and network callbacks and read by the tap handlers.
 */
package com.renvomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renvomex.app.R;
import com.renvomex.map.OfflineDemo;
import com.renvomex.utils.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Marker i in the shop overlay is built from shopInfoList entry i, and the tap handlers depend on
 * that index match.
 */
public class NearbyShopActivity extends BaseActivity {
	/**
	 * Opens OfflineDemo, whether or not a network is available.
	 */
	private Button offlinemap;

	/**
	 * Holds the BMapManager on the application object, so it is created once and reused by later
	 * activities.
	 */
	private ExitApplication app;

	/**
	 * One map per shop from the server's returninfo JSON, holding string values under s_name,
	 * s_lng, s_addr, s_lat, s_tel, s_id, s_type and s_iconimg. parseNearShopXml only appends to
	 * it.
	 */
	private List<Map<String, Object>> shopInfoList = new ArrayList<Map<String, Object>>();

	// 地图相关
	private MapView mMapView = null;
	// MapController类用来操这地图
	private MapController mMapController = null;
	// 百度地图Android定位组件 使用LocationClient类实现对定位的具体控制
	private LocationClient mLocClient;
	// 定义MyLocationListener类实现定位需要的函数接口
	private MyLocationListenner myListener = new MyLocationListenner();
	// 百度地图提供用来将系统的LocationData数据更新到MyLocationOverlay中的类
	private LocationData locData;
	// 百度地图Android SDK基于扩展MyLocationOverlay添加定位图标
	// 创建一个定位图层对象
	private LocationOverlay myLocationOverlay;

	// 判断第一次打开程序是否正确获取到位置信息
	boolean isFirstLoc = true;

	// 创建ItemizedOverlay的子类并重写onTap()方法来响应每个覆盖物元素的单击事件。
	private ItemizedOverlay myItemizedOverlay = null;

	// 覆盖物适配器 显示地图上显示的覆盖物条目
	private OverlayItem mCurItem = null;
	/**
	 * Created only in initOverlay, after the first shop query returns, so it is null until then;
	 * onTap(GeoPoint) checks for that.
	 */
	private PopupOverlay pop = null;

	// 搜索按钮
	private ImageView imageView_search;

	// 服务器返回结果
	private String result;

	private int current_page;

	/**
	 * Latest fix in bd09ll degrees, kept as the start point for navigation.
	 */
	private double locLatitude;
	private double locLongitude;

	// 地理坐标点
	private GeoPoint locGeoPoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The map manager must be created and initialised before setContentView inflates the
		// MapView.
		super.onCreate(savedInstanceState);
		app = (ExitApplication) this.getApplication();

		if (app.mBMapManager == null) {

			app.mBMapManager = new BMapManager(getApplicationContext());

			app.mBMapManager.init(new ExitApplication.MyGeneralListener());

		}
		setContentView(R.layout.magazine_phone_activity_nearby_shop);

		// Missing or failing icon URLs fall back to R.drawable.icon; RGB_565 uses 2 bytes per
		// pixel, half of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);

		// Without a network, location is never started, so no shops are queried and mLocClient
		// stays null.
		if (!CommonUtil.isNetConnected(this)) {
			CommonUtil.toast(this, getResources().getString(
					R.string.no_open_net));
		} else {
			initLoc();
			// The search icon is in the hosting activity's layout, so it is found through
			// getParent().
			imageView_search = (ImageView) getParent().findViewById(
					R.id.imageView_search);
			imageView_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		offlinemap = (Button) findViewById(R.id.offlinemap);
		offlinemap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NearbyShopActivity.this, OfflineDemo.class);
				startActivity(intent);
			}

		});

	}

	/**
	 * 初始定位数据
	 */
	private void initLoc() {
		// 定位初始化
		mLocClient = new LocationClient(this.getApplicationContext());// 声明LocationClient类
		// locData is created before the listener is registered because onReceiveLocation writes
		// into it.
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);// 注册定位监听
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll means Baidu coordinates in degrees, the system later converted to GCJ-02 for
		// navigation.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 1000*60 = 60000 ms, so a periodic fix arrives about once a minute.
		option.setScanSpan(1000*60);
		mLocClient.setLocOption(option);
		mLocClient.start();// 启动系统定位
		// Asks for an immediate fix as well, so the first callback does not wait a full scan
		// period.
		mLocClient.requestLocation();
		mLocClient.requestNotifyLocation();
		// 构造定位图层 MyLocationOverlay 是 Overlay 的扩展，专门为手机定位数据提供绘制功能
		// 百度地图提供用来将系统的LocationData数据更新到MyLocationOverlay中的类
		myLocationOverlay = new LocationOverlay(mMapView);// 创建一个定位图层对象
		// The overlay and the listener share this locData object; the listener changes its fields
		// and passes it in again.
		myLocationOverlay.setData(locData);

		mMapView.getOverlays().add(myLocationOverlay);// 添加位置图层
		myLocationOverlay.enableCompass();

		// A refresh is needed before the new overlay is drawn.
		mMapView.refresh();

	}

	/**
	 * 定位图层点击事件
	 */
	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Tapping the own-position marker centres the map and shows a "current location" button 10
		 * dp above it. GeoPoint takes integer microdegrees: 39.915 becomes 39915000. This needs
		 * pop, which exists only after initOverlay has run.
		 */
		@Override
		protected boolean dispatchTap() {
			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)));
			Button btn = new Button(NearbyShopActivity.this);
			btn.setBackgroundResource(R.drawable.popup);
			btn.setText("当前位置");
			pop.showPopup(btn, new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)),
					CommonUtil.dip2px(NearbyShopActivity.this, 10));
			return true;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * POI callbacks are ignored.
		 */
		@Override
		public void onReceivePoi(BDLocation arg0) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped and the previous position stays shown.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			
			locGeoPoint = new GeoPoint((int) locData.latitude,
					(int) locData.longitude);
			// These copies are what the navigation dialog uses as the route start.
			locLatitude = locData.latitude;
			locLongitude = locData.longitude;
			
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();

			// Only the first fix moves the camera and queries shops; later once-a-minute fixes
			// only move the position marker.
			if (isFirstLoc) {
				// 移动地图到定位点
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				// 查询指定位置的附近的商家信息，返回后显示
				getNearShop(String.valueOf(locData.latitude),
						String.valueOf(locData.longitude));
			}

			// Cleared after the first fix so later updates do not query the server again or add
			// more shop overlays.
			isFirstLoc = false;
		}

	}

	/**
	 * 覆盖地图图标
	 */
	private void initOverlay() {
		Drawable marker = getResources().getDrawable(R.drawable.icon);
		// A new overlay is built on each call and added on top of any existing ones.
		myItemizedOverlay = new PhoneItemizedOverlay(marker, mMapView);
		for (int i = 0; i < shopInfoList.size(); i++) {
			// Loads each icon synchronously; a null bitmap falls back to the default icon.
			Bitmap bitmap = imageLoader.loadImageSync(shopInfoList.get(i).get(
					"s_iconimg").toString());
			Drawable s_iconimg = bitmap != null ? new BitmapDrawable(bitmap)
					: getResources().getDrawable(R.drawable.icon);
			// 覆盖物数据
			double latitude = Double.parseDouble(shopInfoList.get(i).get(
					"s_lat").toString());
			double longitude = Double.parseDouble(shopInfoList.get(i).get(
					"s_lng").toString());
			// Stored coordinate strings are scaled to microdegrees, e.g. "116.404" becomes
			// 116404000. parseDouble throws NumberFormatException on text that is not a number.
			GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));// 经纬度精确到小数后6位
			// Title and snippet stay empty because the popup content comes from shopInfoList; the
			// marker is rescaled to 50x50.
			OverlayItem item = new OverlayItem(geoPoint, "", "");
			// 重新设置覆盖物图标
			item.setMarker(CommonUtil.zoomDrawable(s_iconimg, 50, 50));
			// 将item 添加到覆盖物中
			myItemizedOverlay.addItem(item);
		}
		// 覆盖物数据添加到图层
		mMapView.getOverlays().add(myItemizedOverlay);
		// 刷新地图
		mMapView.refresh();
		// 点击显示覆盖床数据
		pop = new PopupOverlay(mMapView, new PopupClickListener() {
			// Taps on the popup itself are ignored; its buttons carry their own listeners.
			@Override
			public void onClickedPopup(int index) {
			}
		});
	}

	/**
	 * 显示地图上显示的商家数据
	 */
	public class PhoneItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		public PhoneItemizedOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * Builds the popup for the marker at position from shopInfoList.get(position). This works
		 * because markers were added in list order.
		 */
		@Override
		public boolean onTap(int position) {
			// 获取被点击的覆盖物
			mCurItem = getItem(position);
			// Inflated with no parent; PopupOverlay places the view.
			View shop_info_view = getLayoutInflater().inflate(
					R.layout.magazine_phone_shop_info_view, null);
			TextView shop_name = (TextView) shop_info_view
					.findViewById(R.id.shop_name);
			TextView shop_tel = (TextView) shop_info_view
					.findViewById(R.id.shop_tel);
			TextView shop_address = (TextView) shop_info_view
					.findViewById(R.id.shop_address);

			ImageView phonecall = (ImageView) shop_info_view
					.findViewById(R.id.phonecall);
			ImageView navigation = (ImageView) shop_info_view
					.findViewById(R.id.navigation);

			shop_name.setText(shopInfoList.get(position).get("s_name")
					.toString());
			// Shows the number in parentheses, e.g. 5551234 shows as "(5551234)".
			shop_tel.setText("("
					+ shopInfoList.get(position).get("s_tel").toString() + ")");
			shop_address.setText(shopInfoList.get(position).get("s_addr")
					.toString());

			// A shop of type "1" opens EmployeeDetailActivity with employeeid. Type "0" opens
			// MapEmployeeActivity with agentid. Any other type does nothing.
			shop_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s_type = shopInfoList.get(position).get("s_type")
							.toString();
					String s_tel = shopInfoList.get(position).get("s_tel")
							.toString();
					String s_id = shopInfoList.get(position).get("s_id")
							.toString();
					if (s_type.equals("1")) {
						Intent intent = new Intent();
						intent.putExtra("employeeid", s_id);
						intent.setClass(NearbyShopActivity.this,
								EmployeeDetailActivity.class);
						startActivity(intent);
					} else if (s_type.equals("0")) {
						Intent intent = new Intent();
						intent.putExtra("agentid", s_id);
						intent.setClass(NearbyShopActivity.this,
								MapEmployeeActivity.class);
						startActivity(intent);
					}
				}

			});

			phonecall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phoneNum = shopInfoList.get(position).get("s_tel")
							.toString();
					Intent intent = new Intent();
					// ACTION_CALL dials at once with no confirmation and needs the CALL_PHONE
					// permission.
					intent.setAction("android.intent.action.CALL");
					intent.setData(Uri.parse("tel:" + phoneNum));
					startActivity(intent);
				}
			});

			navigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 到指定位置 纬度
					final double shopLatitude = Double.parseDouble(shopInfoList
							.get(position).get("s_lat").toString());
					// 到指定位置 经度
					final double shopLongitude = Double.parseDouble(shopInfoList
							.get(position).get("s_lng").toString());
					// The dialog has one entry, so only which == 0 is handled.
					String[] items = { "启动谷歌地图客户端导航" };
					new AlertDialog.Builder(NearbyShopActivity.this)
							.setTitle("导航")
							.setItems(items,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												// Start and end points are converted from BD-09 to
												// GCJ-02 before being put into the route URL.
												if (CommonUtil.isGoogleMapsInstalled(NearbyShopActivity.this)) {
													Intent intent = new Intent(
															android.content.Intent.ACTION_VIEW);
													String flatitude = CommonUtil.Convert_BD09_To_GCJ02_Lat(
															locLatitude,
															locLongitude)
															+ "";
													String flongitude = CommonUtil.Convert_BD09_To_GCJ02_Lng(
															locLatitude,
															locLongitude)
															+ "";
													String tlatitude = CommonUtil
															.Convert_BD09_To_GCJ02_Lat(
																	shopLatitude,
																	shopLongitude)
															+ "";
													String tlongitude = CommonUtil
															.Convert_BD09_To_GCJ02_Lng(
																	shopLatitude,
																	shopLongitude)
															+ "";
													// Builds saddr=lat,lng&daddr=lat,lng&hl=zh;
													// ACTION_VIEW on this URL opens the route.
													String mapURL = "http://maps.google.com/maps?saddr="
															+ flatitude
															+ ","
															+ flongitude
															+ "&daddr="
															+ tlatitude
															+ ","
															+ tlongitude
															+ "&hl=zh";
													intent.setData(Uri
															.parse(mapURL));
													startActivity(intent);
												}else{
													// Otherwise shows a plain notice and does nothing
													// more.
													new AlertDialog.Builder(NearbyShopActivity.this).setTitle("提示").setMessage("您尚未安装谷歌地图app").show();
												}
												break;
											}
										}
									}).show();
				}
			});

			// Shows the popup 40 dp above the tapped marker, then centres the map on it.
			pop.showPopup(shop_info_view, mCurItem.getPoint(),
					CommonUtil.dip2px(NearbyShopActivity.this, 40));
			mMapView.getController().animateTo(mCurItem.getPoint());
			// Returning true consumes the tap.
			return true;
		}

		/**
		 * A tap on the map itself hides any open popup; returning false lets the map and other
		 * overlays still get the tap.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// These three lifecycle callbacks only log.
		Log.e("tag", "EmployeeOrderActivity onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("tag", "EmployeeOrderActivity onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("tag", "EmployeeOrderActivity onStop");
	}

	@Override
	protected void onPause() {
		// The MapView is paused and resumed together with the activity.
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
		// Location updates stop before the map is destroyed; mLocClient is null when onCreate
		// found no network.
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the map's own state through recreation.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	private void getNearShop(String lat, String lng) {
		// The server expects the position as the strings lat and lon.
		Map<String, String> params = new HashMap<String, String>();
		params.put("lat", lat);
		params.put("lon", lng);

		// A final reference so the anonymous task can capture the parameters.
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The request to the searchbylonlat endpoint runs off the main thread; the task's
				// own arguments are not used.
				return CommonUtil.getConnectionData("searchbylonlat",
						param);
			}

			@Override
			protected void onPostExecute(String result) {
				// When serviceIsError is set, a connection error toast replaces parsing. In every
				// branch initOverlay still runs afterwards, so pop and the overlay exist even with
				// zero shops.
				if (serviceIsError) {
					CommonUtil.toast(NearbyShopActivity.this, getResources()
							.getString(R.string.connection_error));
				} else {
					// An empty reply leaves shopInfoList as it is.
					if (CommonUtil.isEmpty(result)) {

					} else {
						parseNearShopXml(result);
					}
				}
				// 显示指定位置的附近的商家信息
				initOverlay();
			}
		}.execute(null, null, null);
	}

	/**
	 * Walks the XML events. Text inside errormsg is shown as a toast, and text inside returninfo
	 * is read as a JSON array of shops.
	 */
	private void parseNearShopXml(String xmlStr) {
		int eventCode;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(xmlStr));
			eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if (tag != null && "errormsg".equals(tag)) {
						// nextText reads the element's text and moves the parser to its end tag.
						String errormsg = xmlPullParser.nextText();
						CommonUtil.toast(NearbyShopActivity.this, errormsg);
					}
					if (tag != null && "returninfo".equals(tag)) {
						String returninfo = xmlPullParser.nextText();

						try {
							// getString throws JSONException on a missing field, which stops the
							// loop. Shops added before that entry stay in the list.
							JSONArray jsonArray = new JSONArray(returninfo);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								Map<String, Object> shopInfoMap = new HashMap<String, Object>();
								shopInfoMap.put("s_name",
										jsonObject.getString("name"));
								shopInfoMap
										.put("s_lng", jsonObject.getString("lon"));
								shopInfoMap.put("s_addr",
										jsonObject.getString("address"));
								shopInfoMap
										.put("s_lat", jsonObject.getString("lat"));
								shopInfoMap.put("s_tel",
										jsonObject.getString("tel"));
								shopInfoMap.put("s_id",
										jsonObject.getString("id"));
								shopInfoMap.put("s_type",
										jsonObject.getString("type"));
								shopInfoMap.put("s_iconimg",
										jsonObject.getString("iconimg"));
								shopInfoList.add(shopInfoMap);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// Advances to the next event; the loop ends at END_DOCUMENT.
				eventCode = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse and read errors are only logged; entries added so far are kept.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
