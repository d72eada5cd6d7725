/*
 * Shows the insurance application linked to a device IMEI passed in the launching intent, and lets
 * the user file one when none exists. On creation the submit button starts disabled, then status()
 * asks the server for this IMEI's records. The latest record fills in and locks the form. An empty
 * result fills the form from the intent's extras and unlocks it. Submitting checks name, ID number
 * and phone in that order, and on success locks the form the same way.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投保信息
 */
public class InsuranceDetailActivity extends BaseActivity {
	private Intent intent;
	private RelativeLayout rl_status;
	private EditText name,sn,phone;
	public TextView submit,order_status;
	public String  result;
	private ContactsInfo contacts;
	public TextView imei;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_detail);
		initView();
		status();
	}
	private void initView(){
		intent=getIntent();
		rl_status=(RelativeLayout)findViewById(R.id.rl_status);
		rl_status.setVisibility(View.GONE);
		rl_status.setOnClickListener(this);
		findViewById(R.id.rl_status).setOnClickListener(this);
		submit=(TextView)findViewById(R.id.submit);
		submit.setOnClickListener(this);
		// Stays disabled until status() finds no record on the server; if a record has a State
		// other than 0 or 1, the button is never enabled.
		submit.setEnabled(false);
		order_status=(TextView)findViewById(R.id.order_status);
		name=(EditText)findViewById(R.id.name);
		sn=(EditText)findViewById(R.id.sn);
		phone=(EditText)findViewById(R.id.phone);
		title.setText("投保信息");
		imei=(TextView)findViewById(R.id.imei);

	}
	/**查看审核状态
	 * 
	 */
	private void status(){
		// Reads the Imei extra; the activity must be started with an extras bundle that carries
		// it, because getExtras() is dereferenced directly.
		String imeistr=intent.getExtras().getString("Imei");
		HttpUtils.getInstance().updateInsurance(imeistr, new YFAjaxCallBack() {
			@Override
			public void onReceiveData(String result,String msg) {
				// The success toast is shown before the body is parsed, so it appears even when
				// parsing then fails and the catch below swallows the error.
				Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
				 Log.e("data", result); 
				 JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(result);
					JSONArray  dataAry=jsonobj.optJSONArray("Data");
					if (dataAry != null && dataAry.length() > 0) {
						// Takes the last element of Data as the current application; for example,
						// with three records it reads index 2.
						JSONObject obj = dataAry.getJSONObject(dataAry.length()-1);
						name.setText(obj.getString("Name"));
						sn.setText(obj.getString("CarId"));
						phone.setText(obj.getString("Phone"));
						//0为正在审核中,1为审核成功
						if("0".equals(obj.getString("State"))){
							rl_status.setVisibility(View.VISIBLE);
							submit.setVisibility(View.GONE);
							order_status.setText("审核中");
							
							phone.setEnabled(false);
							sn.setEnabled(false);
							name.setEnabled(false);
						}else if("1".equals(obj.getString("State"))){
							rl_status.setVisibility(View.VISIBLE);
							submit.setVisibility(View.GONE);
							order_status.setText("审核成功");
							
							phone.setEnabled(false);
							sn.setEnabled(false);
							name.setEnabled(false);
						}
					}else{
						// No record yet, so the form is prefilled from the launching intent, using
						// the Account extra as the phone. The IMEI view is set here too, and its
						// text is what submit later sends.
						name.setText(intent.getExtras().getString("Name"));
						sn.setText(intent.getExtras().getString("CarId"));
						phone.setText(intent.getExtras().getString("Account"));
						imei.setText(intent.getExtras().getString("Imei"));
						
						phone.setEnabled(true);
						sn.setEnabled(true);
						submit.setEnabled(true);
						name.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onReceiveError(int status, String message) {
				Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent(this,EditInsuranceMeansActivity.class);
		switch (v.getId()) {
			case R.id.submit:
				String name_txt =name.getText().toString();
				String sn_txt =sn.getText().toString();
				String phone_txt =phone.getText().toString();
				String imei_txt =imei.getText().toString();
				// The checks run in order and stop at the first failure, each with its own toast;
				// the request is sent only when all of them pass.
				if (name_txt == null || name_txt.isEmpty() || "".equals(name_txt)) {
					Toast.makeText(getActivity(),"请输入姓名", Toast.LENGTH_SHORT).show();
				} else if (sn_txt == null ||sn_txt.isEmpty() || "".equals(sn_txt)) {
					Toast.makeText(getActivity(),"请输入身份证号", Toast.LENGTH_SHORT).show();
				} else if (!sn_txt.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$"+"|^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$")) {
					Toast.makeText(getActivity(),"请输入正确的身份证号", Toast.LENGTH_SHORT).show();
					
				}else if (phone_txt == null ||phone_txt.isEmpty() || "".equals(phone_txt)) {
					Toast.makeText(getActivity(),"请输入联系方式", Toast.LENGTH_SHORT).show();
				}else if (!phone_txt.matches("^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$")) {
					Toast.makeText(getActivity(),"请输入正确的联系方式", Toast.LENGTH_SHORT).show();
				}else{
					HttpUtils.getInstance().submitInsurance(name_txt,sn_txt,phone_txt,imei_txt,new YFAjaxCallBack() {

						@Override
						public void onReceiveData(String result,String msg) {
							 // On success the form goes into the same locked, submit-hidden state
							 // that status() uses for an existing record, without fetching the
							 // record again.
							 rl_status.setVisibility(View.VISIBLE);
							 submit.setVisibility(View.GONE);
							phone.setEnabled(false);
							sn.setEnabled(false);
							name.setEnabled(false);
							
							Toast.makeText(getActivity(),"提交成功", Toast.LENGTH_SHORT).show();
							
						}
						@Override
						public void onReceiveError(int errorCode, String strMsg) {
							Toast.makeText(getActivity(),"提交失败，请重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
			default:
				break;
		}
	}

}
