/*
 * Wraps Bitmap.createScaledBitmap with filtering on. It returns a bitmap of exactly width by
 * height, so the aspect ratio is not kept.
 */
package com.dalberix.client.launcher.controller.utils;

import android.graphics.Bitmap;

public class ImageScale {

	/**
	 * 把图片缩放到 width x height。
	 */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
