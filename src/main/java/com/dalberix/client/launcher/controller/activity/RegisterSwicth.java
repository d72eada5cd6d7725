/*
 * Collects a phone number and a display name, checks them in a fixed order (phone present, phone
 * pattern, name present), and only when all pass shows a progress dialog and sends a bindSlave
 * request through the shared HttpUtils instance. On success it tells the user the request now
 * waits for the other device to confirm, then closes.
 */
package com.dalberix.client.launcher.controller.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalberix.client.launcher.controller.R;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

public class RegisterSwicth extends BaseActivity{
	private String phoneStr;
	private String beizhuStr;
	private EditText phone;
	private EditText beizhu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_swicth);
		phone = (EditText) findViewById(R.id.et_phone);
		beizhu = (EditText) findViewById(R.id.et_beizhu);
		title.setText("添加关联");
		findViewById(R.id.tv_register).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.tv_register){
			// Splitting on single spaces and joining the pieces drops every space typed inside the
			// number, e.g. "138 1234 5678" becomes "13812345678"; tabs or other whitespace inside
			// the number are kept.
			String[] strings = phone.getText().toString().trim().split(" ");
			phoneStr = "";
			for (String s : strings) {
				phoneStr = phoneStr + s;
			}
			beizhuStr = beizhu.getText().toString().trim();
			if(TextUtils.isEmpty(phoneStr)){
				showToast("手机号不能为空!");
			}else if(!phoneStr
					.matches("^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$")){
				showToast("请输入正确的手机号码");
			}else if (TextUtils.isEmpty(beizhuStr)) {
				showToast("姓名不能为空!");
			}else{
				showProgressDialog("正在关联....");
				HttpUtils.getInstance().bindSlave(phoneStr, beizhuStr, new YFAjaxCallBack() {
					
					@Override
					public void onReceiveError(int errorCode, String msg) {
						System.out.println(msg);
						showToast(msg);
						// On error the activity stays open, so the user can correct the input and
						// tap again.
						cancelProgressDialog();
					}
					
					@Override
					public void onReceiveData(String data, String msg) {
						cancelProgressDialog();
						showToast("申请成功!等待子机确认!");
							finish();
					}
				});
			}
			
		}
	}
}
