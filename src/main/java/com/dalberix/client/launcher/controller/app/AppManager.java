/*
 * Process-wide registry of live activities. BaseActivity adds itself in onCreate and removes
 * itself in onDestroy. AppExit finishes every activity still registered.
 */
package com.dalberix.client.launcher.controller.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的界面, 退出程序时全部关闭。
 */
public class AppManager {

	private static AppManager sAppManager;

	private List<Activity> mActivities = new ArrayList<Activity>();

	private AppManager() {
	}

	/**
	 * Created lazily on first use with an unsynchronised check; the callers shown run in activity
	 * lifecycle methods.
	 */
	public static AppManager getAppManager() {
		if (sAppManager == null) {
			sAppManager = new AppManager();
		}
		return sAppManager;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * 关闭所有打开的界面。不结束进程(System.exit 会连宿主一起结束)。
	 */
	public void AppExit(Context context) {
		// Iterates over a copy, so removeActivity calls made while activities finish cannot
		// disturb the loop.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared at once, so later removeActivity calls find nothing left to remove.
		mActivities.clear();
	}
}
