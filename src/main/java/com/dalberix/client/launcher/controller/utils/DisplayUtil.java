/*
 * Converts pixel sizes to sp for text.
 */
package com.dalberix.client.launcher.controller.utils;

public class DisplayUtil {

	/**
	 * px 转 sp
	 *
	 * @param fontScale DisplayMetrics.scaledDensity
	 */
	public static int px2sp(float pxValue, float fontScale) {
		// Adding 0.5 before truncating rounds to the nearest whole value for non-negative input:
		// 31 px at scale 2.0 gives 15.5 + 0.5, which is 16.
		return (int) (pxValue / fontScale + 0.5f);
	}
}
