/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): the map widget placed by layouts.
 * A ViewGroup whose one child, a plain View, is the map surface; a tap on it reaches the BaiduMap's
 * click listener with the point under the tap, projected linearly around the map's centre at its zoom.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {

	private final BaiduMap mMap = new BaiduMap();
	private boolean zoomControlsShown = true;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 地图画面
		addView(new View(context));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	/** The screen's lifecycle: this stand-in draws nothing and holds nothing to pause or release. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mMap.click(fromScreen(event.getX(), event.getY()));
		}
		return true;
	}

	/**
	 * The point under (x, y): at zoom z one pixel spans 360 / (256 * 2^z) degrees, counted from the
	 * centre of the view, which shows the map's target.
	 */
	private LatLng fromScreen(float x, float y) {
		MapStatus status = mMap.getMapStatus();
		// Degrees per pixel are the same in both directions and at every latitude, unlike the real
		// map's Mercator projection. At zoom 12 a pixel is 360 / 1048576, about 0.00034 degrees,
		// so 100 pixels right of centre is 0.034 degrees east.
		double degreesPerPixel = 360.0 / (256 * Math.pow(2, status.zoom));
		return new LatLng(status.target.latitude - (y - getHeight() / 2f) * degreesPerPixel,
				status.target.longitude + (x - getWidth() / 2f) * degreesPerPixel);
	}
}
