/*
 * On creation, reads the saved user and connects UCSService with its account, passing itself as
 * the call-state listener. Call events then become either a started activity or broadcasts that
 * the call screens receive. It cannot be bound, because onBind returns null.
 */
package com.dalberix.client.launcher.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalberix.client.launcher.controller.Manifest;
import com.dalberix.client.launcher.controller.activity.InVideoCallActivity;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.data.User;
import com.yzx.api.CallStateListener;
import com.yzx.api.UCSService;

/**
 * 视频通话服务：登录（或自动登录）后启动，以当前账号连接 VoIP，
 * 把呼叫事件转成通话界面等待的来电界面和广播。
 */
public class VideoCallControllerService extends Service implements CallStateListener {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Requires a saved user. With none, getCurrentUser returns null and getAccount throws.
		User user = LoginManger.getInstance(this).getCurrentUser(User.class);
		UCSService.connect(user.getAccount(), this);
	}

	/**
	 * 来电：打开来电界面
	 */
	@Override
	public void onIncomingCall(String number) {
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service rather than an
		// activity.
		startActivity(new Intent(this, InVideoCallActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("phoneNumber", number));
	}

	/**
	 * 对方接听：OutVideoCallActivity 不带权限注册，开始计时
	 */
	@Override
	public void onAnswer() {
		sendBroadcast(new Intent("com.dalberix.client.launcher.answered"));
	}

	/**
	 * 对方挂断：BaseVideoCallActivity 带权限注册，OutVideoCallActivity 不带权限注册，两种都发
	 */
	@Override
	public void onHangUp() {
		Intent intent = new Intent("com.dalberix.client.launcher.hung.up");
		// The first send reaches only receivers holding JPUSH_MESSAGE. The second, without a
		// permission, reaches every matching receiver, those included again.
		sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
		sendBroadcast(intent);
	}

	/**
	 * 拨号失败：错误码交给 BaseVideoCallActivity 显示
	 */
	@Override
	public void onDialFailed(int state) {
		// The failure code travels as int extra "state", to permission holders only.
		sendBroadcast(new Intent("com.dalberix.dial.state").putExtra("state", state),
				Manifest.permission.JPUSH_MESSAGE);
	}
}
