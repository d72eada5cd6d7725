/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): its start-up entry point. Nothing to start here:
 * the stand-in map draws no tiles and needs no key.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** Called once by the application (MyApplication.onCreate). */
	public static void initialize(Context context) {
	}
}
