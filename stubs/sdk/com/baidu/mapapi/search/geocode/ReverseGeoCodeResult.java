/*
 * Stand-in for the Baidu geo service (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult):
 * the answer of a reverse geocoding.
 */
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {

	private final String address;

	ReverseGeoCodeResult(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
