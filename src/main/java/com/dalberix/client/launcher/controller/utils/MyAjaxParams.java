/*
 * Request parameters whose two fields are set once in the constructor. Further put calls can add
 * more fields.
 */
package com.dalberix.client.launcher.controller.utils;

import com.brisavik.muji.httputils.HttpConstants;

import net.tsz.afinal.http.AjaxParams;

/**
 * 接口参数: FUNC 为接口名, PARAS 为参数 JSON (同 HttpUtils.doPost)。
 */
public class MyAjaxParams extends AjaxParams {

	public MyAjaxParams(String func, String parasJson) {
		super();
		put(HttpConstants.FUNC, func);
		put(HttpConstants.PARAS, parasJson);
	}
}
