/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MyLocationConfiguration): how the "my location"
 * marker is shown (mode, whether it turns with the heading, its image).
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		// 普通态: 不跟随, 不旋转
		NORMAL
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
