// Stand-in for the map SDK's map renderer: a plain placeholder. It paints a solid background, each
// ItemizedOverlay item as a red dot and the MyLocationOverlay position as a blue dot, with a linear
// projection around the centre (MapController.animateTo) at a scale from the zoom level. A tap calls
// the overlays' tap hooks; popups are child views placed at their point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	double centerLat;
	double centerLng;
	float zoom = 12;
	PopupOverlay popup;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8ECE0);
		itemPaint.setColor(0xFFD32F2F);
		myPaint.setColor(0xFF1E64C8);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * An empty body here, while the SDK's MapView pauses its map rendering in onPause and resumes
	 * it in onResume.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		hidePopup(popup);
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putDouble("mapview.lat", centerLat);
		state.putDouble("mapview.lng", centerLng);
		state.putFloat("mapview.zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		centerLat = state.getDouble("mapview.lat", centerLat);
		centerLng = state.getDouble("mapview.lng", centerLng);
		zoom = state.getFloat("mapview.zoom", zoom);
		moved();
	}

	// 256 dp for the whole world at zoom 0, doubled per level
	double pixelsPerDegree() {
		return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
	}

	void moved() {
		requestLayout();
		invalidate();
	}

	void showPopup(PopupOverlay p) {
		popup = p;
		addView(p.view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void hidePopup(PopupOverlay p) {
		if (p != null && p == popup) {
			removeView(p.view);
			popup = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (popup != null) {
			// bottom centre of the popup sits yOffset above the point
			View v = popup.view;
			Point p = projection.toPixels(popup.point, null);
			int l = p.x - v.getMeasuredWidth() / 2;
			int b = p.y - popup.yOffset;
			v.layout(l, b - v.getMeasuredHeight(), l + v.getMeasuredWidth(), b);
		}
	}

	private float dotRadius() {
		return 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Point p = new Point();
		for (Overlay o : overlays) {
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<?> io = (ItemizedOverlay<?>) o;
				for (int i = 0; i < io.size(); i++) {
					projection.toPixels(io.getItem(i).getPoint(), p);
					canvas.drawCircle(p.x, p.y, dotRadius(), itemPaint);
				}
			} else if (o instanceof MyLocationOverlay && ((MyLocationOverlay) o).data != null) {
				projection.toPixels(myPoint((MyLocationOverlay) o), p);
				canvas.drawCircle(p.x, p.y, dotRadius(), myPaint);
			}
		}
	}

	private GeoPoint myPoint(MyLocationOverlay o) {
		return new GeoPoint((int) (o.data.latitude * 1E6), (int) (o.data.longitude * 1E6));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a short tap is acted on here; drags and pinches are consumed but neither pan nor
		// zoom the map, unlike the SDK's MapView, which does both.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop
					&& Math.abs(event.getY() - downY) <= slop)
				tap((int) event.getX(), (int) event.getY());
			return true;
		}
		return true;
	}

	// nearest item dot within 16 dp, else the own position, else a tap on the empty map
	private void tap(int x, int y) {
		float reach = 16 * getResources().getDisplayMetrics().density;
		Point p = new Point();
		ItemizedOverlay<?> hitOverlay = null;
		int hitIndex = -1;
		double best = reach * reach;
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (Overlay o : list) {
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<?> io = (ItemizedOverlay<?>) o;
				for (int i = 0; i < io.size(); i++) {
					projection.toPixels(io.getItem(i).getPoint(), p);
					double d = (double) (p.x - x) * (p.x - x) + (double) (p.y - y) * (p.y - y);
					if (d <= best) {
						best = d;
						hitOverlay = io;
						hitIndex = i;
					}
				}
			}
		}
		if (hitOverlay != null) {
			hitOverlay.onTap(hitIndex);
			return;
		}
		for (Overlay o : list) {
			if (o instanceof MyLocationOverlay && ((MyLocationOverlay) o).data != null) {
				projection.toPixels(myPoint((MyLocationOverlay) o), p);
				if ((double) (p.x - x) * (p.x - x) + (double) (p.y - y) * (p.y - y) <= reach * reach) {
					((MyLocationOverlay) o).dispatchTap();
					return;
				}
			}
		}
		GeoPoint pt = projection.fromPixels(x, y);
		for (Overlay o : list) {
			if (o instanceof ItemizedOverlay)
				((ItemizedOverlay<?>) o).onTap(pt, this);
		}
	}
}
