/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.model.LatLng): a geographic point.
 * The app stores lists of it as JSON (data.Line), so the field names are the JSON keys.
 */
package com.baidu.mapapi.model;

public class LatLng {

	// 纬度
	public final double latitude;

	// 经度
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
