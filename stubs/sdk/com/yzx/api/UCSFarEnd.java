/*
 * Stand-in for the far end of a call (the other phone), which the VoIP SDK's server would relay
 * (com.yzx.api): a run or test calls these to play the other side. Each changes UCSCall's state at
 * once and reaches the listener given to UCSService.connect on the main looper (idle it to deliver).
 */
package com.yzx.api;

import android.os.Handler;
import android.os.Looper;

/**
 * 对端（另一部手机）
 */
public class UCSFarEnd {

	/** 从 number 呼入本端 */
	public static void callIn(final String number) {
		UCSCall.setCall(UCSCall.CallState.INCOMING, number);
		post(new Event() {
			public void to(CallStateListener l) {
				l.onIncomingCall(number);
			}
		});
	}

	/** 接听本端拨出的电话（UCSCall.getNumber() 是拨出的号码） */
	public static void answer() {
		UCSCall.setCall(UCSCall.CallState.TALKING, UCSCall.getNumber());
		post(new Event() {
			public void to(CallStateListener l) {
				l.onAnswer();
			}
		});
	}

	/** 挂断（拒接、振铃中或通话中） */
	public static void hangUp() {
		UCSCall.setCall(UCSCall.CallState.IDLE, UCSCall.getNumber());
		post(new Event() {
			public void to(CallStateListener l) {
				l.onHangUp();
			}
		});
	}

	/** 本端的拨号以错误码 state 失败（300214 对方不在线, ...） */
	public static void failDial(final int state) {
		UCSCall.setCall(UCSCall.CallState.IDLE, UCSCall.getNumber());
		post(new Event() {
			public void to(CallStateListener l) {
				l.onDialFailed(state);
			}
		});
	}

	private interface Event {
		void to(CallStateListener l);
	}

	/** 在主线程交给已连接的监听者；未连接时事件丢弃 */
	private static void post(final Event event) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (UCSService.sListener != null) {
					event.to(UCSService.sListener);
				}
			}
		});
	}
}
