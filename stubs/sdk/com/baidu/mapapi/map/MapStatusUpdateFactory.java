/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdateFactory): makes the status changes
 * the app applies to a BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(zoom, 0f, null);
	}

	/** One level closer. */
	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, 1f, null);
	}

	/** One level farther. */
	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, -1f, null);
	}

	/** Centres the map on latLng at the given zoom. */
	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(zoom, 0f, latLng);
	}
}
