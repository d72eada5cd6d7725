/*
 * Wraps the afinal string callback so a JSON reply reaches subclasses as either data or an error.
 * A body whose "Code" is 0 passes its Data and Msg to onReceiveData; any other code passes to
 * onReceiveError with Msg. HTTP failures also go to onReceiveError.
 */
package com.dalberix.client.launcher.controller.utils;

import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class YFAjaxCallBack extends AjaxCallBack<String>{

	public static final String TAG = "YFAjaxCallBack";
	
	public abstract void onReceiveData(String data, String msg);
	
	public abstract void onReceiveError(int code, String msg);
	
	
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		
		super.onFailure(t, errorNo, strMsg);
		Log.i(TAG, t.toString()+strMsg);
		// HTTP failures reach the same onReceiveError as server-reported errors, with the
		// library's errorNo used as the code.
		onReceiveError(errorNo, strMsg);
	}

	@Override
	public void onSuccess(String result) {
		super.onSuccess(result);
		Log.i(TAG, result);

		// If the body is not JSON or lacks a field read below, onReceiveError gets -1.
		try {
			JSONObject json = new JSONObject(result);
			int code = json.getInt("Code");

			if (code == 0)  // 接收数据成功
			{
				String data = json.getString("Data");
				String msg = json.getString("Msg");
				
				onReceiveData(data, msg);
			}

			else {
				String msg = json.getString("Msg");
				onReceiveError(code, msg);
			}

		} catch (JSONException e) {

			e.printStackTrace();
			onReceiveError(-1, "数据解析失败");
		}
		
	}
	
}
