/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor): an image used by the map,
 * here the drawable resource it was made from.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
