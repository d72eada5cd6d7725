/*
 * Stand-in for the VoIP SDK's call-event listener (com.yzx.api): the events the app's call service
 * turns into screens and broadcasts. Every method runs on the main looper.
 */
package com.yzx.api;

/**
 * 呼叫事件监听，由 {@link UCSService#connect(String, CallStateListener)} 注册
 */
public interface CallStateListener {

	/** 有来电, number 为对方号码 */
	void onIncomingCall(String number);

	/** 对方接听了本端拨出的电话 */
	void onAnswer();

	/** 对方挂断 */
	void onHangUp();

	/** 拨号失败, state 为错误码（300214 对方不在线, ...） */
	void onDialFailed(int state);
}
