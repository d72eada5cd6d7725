/*
 * Stand-in for the VoIP SDK's connection service (com.yzx.api): no server; it keeps the account the
 * app connected as and the listener that UCSFarEnd reports call events to.
 */
package com.yzx.api;

/**
 * VoIP 连接
 */
public class UCSService {

	private static String sAccount;
	static CallStateListener sListener;

	/**
	 * 以 account 上线，之后的呼叫事件交给 listener（主线程回调）
	 */
	public static void connect(String account, CallStateListener listener) {
		sAccount = account;
		sListener = listener;
	}

	/** 当前上线的账号，未连接时为 null */
	public static String getAccount() {
		return sAccount;
	}

	public static boolean isConnected() {
		return sAccount != null;
	}
}
