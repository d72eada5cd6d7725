/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate): a change of the map status,
 * made by MapStatusUpdateFactory and applied by BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	// 新的缩放级别, null 表示不变
	private final Float zoom;

	// 缩放级别的增量
	private final float zoomBy;

	// 新的中心点, null 表示不变
	private final LatLng target;

	MapStatusUpdate(Float zoom, float zoomBy, LatLng target) {
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.target = target;
	}

	/** The status after this change; the zoom is kept within 3 to 21. */
	MapStatus applyTo(MapStatus status) {
		float z = (zoom != null ? zoom : status.zoom) + zoomBy;
		z = Math.max(3f, Math.min(21f, z));
		return new MapStatus(z, target != null ? target : status.target);
	}
}
