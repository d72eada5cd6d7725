/*
 * Keeps one user of type T as JSON in the private SharedPreferences file "login_user", next to a
 * separate logined flag. After the first read the user is cached in memory. saveUser and
 * clearLoginState update memory and storage together, while isLogined always reads storage.
 */
package com.dalberix.client.launcher.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 登录状态: 用户对象以 JSON 存在 SharedPreferences 里, 同时留在内存中,
 * 整个运行期间 getCurrentUser 返回同一个对象。
 */
public class MyLoginManager<T> {

	private static final String PREFS_NAME = "login_user";
	private static final String KEY_USER = "user";
	private static final String KEY_LOGINED = "logined";

	private SharedPreferences mPreferences;
	private Gson mGson = new Gson();
	private T mUser;

	public MyLoginManager(Context context) {
		// Using the application context keeps this object from holding on to an activity.
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存用户
	 *
	 * @param user    用户对象
	 * @param logined 是否已登录
	 */
	public void saveUser(T user, boolean logined) {
		mUser = user;
		// commit writes synchronously, so the user is stored by the time this returns.
		mPreferences.edit().putString(KEY_USER, mGson.toJson(user)).putBoolean(KEY_LOGINED, logined).commit();
	}

	/**
	 * 当前用户, 没有时(或注销后)为 null。只在内存里没有时才读 SharedPreferences。
	 */
	public T getCurrentUser(Class<T> clazz) {
		// Once a user is cached, later saves by another MyLoginManager instance are not picked up
		// here. After clearLoginState this returns null until the next saveUser.
		if (mUser == null) {
			String json = mPreferences.getString(KEY_USER, null);
			if (json != null) {
				mUser = mGson.fromJson(json, clazz);
			}
		}
		return mUser;
	}

	public boolean isLogined() {
		// False when nothing was ever saved or after clearing. A user can also be stored with
		// logined false.
		return mPreferences.getBoolean(KEY_LOGINED, false);
	}

	/**
	 * 注销: 删除保存的用户, 下次启动进入登录界面。
	 */
	public void clearLoginState() {
		mUser = null;
		mPreferences.edit().remove(KEY_USER).remove(KEY_LOGINED).commit();
	}
}
