/*
 * Map view that turns touches into a picked location: each touch event is projected to map
 * coordinates, saved to shared preferences as latitude and longitude strings, and marked with a
 * popup label before the map's own handling runs.
 */
package com.renvomex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renvomex.app.R;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;

/**
 * @Description: 定位选择地图
 */
public class LocationMapView extends MapView{
	//弹出气泡
	private PopupOverlay pop = null;
	private Context mContext;
	
	public LocationMapView(Context context) {
		super(context);
		mContext=context;
	}

	public LocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	public LocationMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int x = (int) event.getX();
		int y = (int) event.getY();
				
		// Runs for each event, including down, move and up, so a drag keeps overwriting the saved
		// point and building a new popup.
		GeoPoint geoPoint=getProjection().fromPixels(x, y);
		if (geoPoint != null) {
			float xx=geoPoint.getLongitudeE6();
			float yy=geoPoint.getLatitudeE6();
			// E6 values are microdegrees; for example a latitudeE6 of 30500000 divided by 1E6
			// becomes 30.5 and is stored as "30.5".
			SharedPreferencesUtils.setParam(mContext, "latitude", String.valueOf(yy/1E6f));
			SharedPreferencesUtils.setParam(mContext, "longitude", String.valueOf(xx/1E6f));
			
			// 弹出气泡
			pop = new PopupOverlay(this, new PopupClickListener() {
				
				@Override
				public void onClickedPopup(int index) {
				}
			});
			Button button=new Button(mContext);
			button.setBackgroundResource(R.drawable.popup);
			button.setText("当前选中位置");
			pop.showPopup(button , geoPoint,
					CommonUtil.dip2px(mContext,10.f));
		}
		// Passing the event on to the map keeps its own touch handling working.
		return super.onTouchEvent(event);
	}
	

}
