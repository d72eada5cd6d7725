/*
 * Counts down and passes each tick and the end of the count to at most one listener. Both
 * callbacks skip when no listener is set, so a count started before setCountDownTimerListener
 * reports nothing until one is attached.
 */
package com.dalberix.client.launcher.controller.utils;

import android.os.CountDownTimer;

/**
 * 倒计时(获取验证码按钮), 每次计时和结束时通知监听器。
 */
public class TimeCount extends CountDownTimer {

	/**
	 * Only one listener is held; a later set replaces it, and setting null silences both
	 * callbacks.
	 */
	private onCountDownTimerListener mListener;

	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void setCountDownTimerListener(onCountDownTimerListener listener) {
		mListener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (mListener != null) {
			mListener.onStart(millisUntilFinished);
		}
	}

	@Override
	public void onFinish() {
		if (mListener != null) {
			mListener.onFinished();
		}
	}

	/**
	 * onStart is called on every tick, not only the first, with the milliseconds still left.
	 */
	public interface onCountDownTimerListener {
		/** 每次计时 */
		void onStart(long millisUntilFinished);

		/** 倒计时结束 */
		void onFinished();
	}
}
