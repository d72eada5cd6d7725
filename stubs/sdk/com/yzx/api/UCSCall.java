/*
 * Stand-in for the VoIP SDK's call and camera controls (com.yzx.api): nothing is sent, rung or
 * drawn. It keeps the audio settings and the state of the one call, which UCSFarEnd (the other
 * phone) drives from its side.
 */
package com.yzx.api;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 通话控制（静态方法）
 */
public class UCSCall {

	/** 通话状态 */
	public enum CallState {
		/** 无通话 */
		IDLE,
		/** 本端已拨出，等待对方接听 */
		DIALLING,
		/** 对方来电，本端未接 */
		INCOMING,
		/** 通话中 */
		TALKING
	}

	private static boolean sMicMute;
	private static boolean sSpeakerphone;
	private static boolean sRinging;
	private static CallState sState = CallState.IDLE;
	private static String sNumber;

	public static void setMicMute(boolean mute) {
		sMicMute = mute;
	}

	public static boolean isMicMute() {
		return sMicMute;
	}

	public static void setSpeakerphone(boolean on) {
		sSpeakerphone = on;
	}

	public static boolean isSpeakerphoneOn() {
		return sSpeakerphone;
	}

	/** 开始振铃（来电铃声或呼叫等待音）；两个通话界面都传 true */
	public static void startRinging(boolean isVideo) {
		sRinging = true;
	}

	/** 停止来电振铃 */
	public static void stopRinging() {
		sRinging = false;
	}

	/** 停止呼叫等待铃声 */
	public static void stopCallRinging() {
		sRinging = false;
	}

	public static boolean isRinging() {
		return sRinging;
	}

	/** 绑定大小两个画面的容器（此处不绘制） */
	public static void initCameraConfig(Context context, LinearLayout bigCamera, LinearLayout smallCamera) {
	}

	/** 选择摄像头（1: 前置） */
	public static void switchCameraDevice(int cameraIndex, RotateType rotateType) {
	}

	public static void refreshCamera(UCSCameraType type) {
	}

	public static void openCamera(UCSCameraType type) {
	}

	public static void closeCamera(UCSCameraType type) {
	}

	/**
	 * 拨打 number；记下号码，等待 {@link UCSFarEnd#answer()} 或 {@link UCSFarEnd#failDial(int)}
	 */
	public static void dial(Context context, CallType type, String number) {
		sNumber = number;
		sState = CallState.DIALLING;
	}

	/** 接听来电 */
	public static void answer(String callId) {
		if (sState == CallState.INCOMING) {
			sState = CallState.TALKING;
		}
	}

	/** 本端挂断（无通话时也可调用） */
	public static void hangUp(String callId) {
		sState = CallState.IDLE;
	}

	public static CallState getCallState() {
		return sState;
	}

	/** 当前（或上一次）通话的对方号码：拨出的号码或来电号码 */
	public static String getNumber() {
		return sNumber;
	}

	static void setCall(CallState state, String number) {
		sState = state;
		sNumber = number;
	}
}
