/*
 * Adapts afinal's string callback to the server's reply envelope, a JSON object with Code, Msg and
 * Data, so callers implement just one success method and one error method. Network failures,
 * non-zero codes and unparseable replies all end in onReceiveError.
 */
package com.brisavik.muji.httputils;

import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class YFAjaxCallBack extends AjaxCallBack<String> {

    public static final String TAG = "YFAjaxCallBack";

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        Log.i(TAG, t.toString() + strMsg);
        onReceiveError(errorNo, strMsg);
    }

    @Override
    public void onSuccess(String s) { // json : Data Msg Code
        super.onSuccess(s);
        Log.i(TAG, s);
        JSONObject jsonObject;
        try {
            // Code 0 means success; any other code goes to onReceiveError with Msg. Example: a
            // body with Code 3 and Msg "x" gives onReceiveError(3, "x"), while a non-JSON body or
            // a missing key gives onReceiveError(-1) with a fixed parse-failure message.
            jsonObject = new JSONObject(s);
            int code = jsonObject.getInt("Code");
            if (code == 0) {
                // getString hands back a nested object or array in Data as its JSON text, so
                // subclasses parse data themselves.
                onReceiveData(jsonObject.getString("Data"),
                        jsonObject.getString("Msg"));
            } else {
                onReceiveError(code,
                        jsonObject.getString("Msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onReceiveError(-1, "数据解析失败");
        }
    }

    public abstract void onReceiveData(String data, String msg);

    public abstract void onReceiveError(int code, String msg);
}
