/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map a MapView shows. It keeps the
 * map status (zoom and centre), the overlays added, the "my location" settings and a click listener;
 * nothing is rendered.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	/** Told of a tap on the map, with the point under it. */
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	// 初始状态: 12 级, 中心为北京
	private MapStatus mapStatus = new MapStatus(12f, new LatLng(39.915, 116.404));
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/** Nothing is animated: the change applies at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void addOverlay(OverlayOptions options) {
		// The options are only kept: nothing is drawn, and no Overlay object is returned, unlike
		// the real addOverlay, which returns the Overlay it adds.
		overlays.add(options);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** A tap on the MapView at the given point. */
	void click(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}
}
