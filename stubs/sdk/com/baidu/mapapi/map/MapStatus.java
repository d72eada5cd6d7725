/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatus): what the map shows, its zoom level
 * and the point at its centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	// 缩放级别
	public final float zoom;

	// 地图中心点
	public final LatLng target;

	MapStatus(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
