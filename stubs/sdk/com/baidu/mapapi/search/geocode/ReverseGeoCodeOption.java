/*
 * Stand-in for the Baidu geo service (com.baidu.mapapi.search.geocode.ReverseGeoCodeOption):
 * the point a reverse geocoding asks about.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
