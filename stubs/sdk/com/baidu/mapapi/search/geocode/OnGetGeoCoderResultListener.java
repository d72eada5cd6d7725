/*
 * Stand-in for the Baidu geo service (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener):
 * told the result of a GeoCoder request.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
