/*
 * Signs a user in with phone number and password and, on success, saves the session and moves to
 * the main screen. onClick checks the trimmed inputs and stores them in phoneStr and passWordStr,
 * and loadData() sends them. Its callback reads those same fields, so they must be set before the
 * request goes out. The other buttons open the password-recovery and registration screens.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.MainActivity;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Constants;
import com.dalberix.client.launcher.controller.data.User;
import com.dalberix.client.launcher.controller.service.VideoCallControllerService;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import net.tsz.afinal.http.AjaxCallBack;

public class LoginActivity extends BaseActivity implements View.OnClickListener,Constants {

	private EditText phone,passWord;
	private TextView login;
	private String phoneStr,passWordStr;
	private TextView register;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		login=(TextView)findViewById(R.id.login);
		phone=(EditText)findViewById(R.id.et_phone);
		passWord=(EditText)findViewById(R.id.et_password);
		register=(TextView) findViewById(R.id.register);
		findViewById(R.id.rember_password).setOnClickListener(this);
		
		
		title=(TextView)findViewById(R.id.tv_title);
		title.setText("登录");
		
		findViewById(R.id.iv_back).setVisibility(View.GONE);
		
		register.setOnClickListener(this);
		login.setOnClickListener(this);

	}

	/**
	 * 登录请求
	 */
	private void loadData() {
		
		AjaxCallBack<String> callBack=new YFAjaxCallBack() {
			
			@Override
			public void onReceiveError(int errorCode, String msg) {
				cancelProgressDialog();
				showToast(msg);
			}
			
			@Override
			public void onReceiveData(String data,String msg) {
				
				cancelProgressDialog();
				showToast("登录成功");
				
				// Takes the first user in the response list and gives it the password the user
				// typed, not one from the server, before saving it through LoginManger.
				User user=JsonUtils.parseList(data, User.class).get(0);
				System.out.println(user.getUid());
				user.setPwd(passWordStr);
				LoginManger loginManger=LoginManger.getInstance(LoginActivity.this);
				loginManger.saveUser(user,true);
				// Registers the uid as a header on both HTTP clients before leaving the screen.
				HttpUtils.getInstance().addHeader(user.getUid());
				MyApplication.httpUtils.addHeader("X-YF-Token", user.getUid());
				// Starts the video-call service and the main screen, then finish() removes the
				// login screen from the back stack.
				startService(new Intent(LoginActivity.this, VideoCallControllerService.class));
				
				startActivity(new Intent(LoginActivity.this,MainActivity.class));
				
				finish();
			}
		};
		// The dialog opened here is closed in both callbacks, whether the login succeeds or fails.
		showProgressDialog("正在加载");
		HttpUtils.getInstance().login(phoneStr, passWordStr, callBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
		break;
		//跳转找回密码界面
		case R.id.rember_password:
			startActivity(new Intent(this,RemberPasswordActivity.class));
		break;
		//登录
		case R.id.login:
			
			phoneStr=phone.getText().toString().trim();
			passWordStr=passWord.getText().toString().trim();
			
			// Each failed check shows a toast and breaks out of the switch, so loadData() runs
			// only when all three checks pass.
			if (phoneStr.equals("")) {
				showToast("请输入手机号");
				break;
			}

			// Requires exactly eleven digits starting with 1; spaces around the input have already
			// been trimmed.
			if (!phoneStr.matches("^1[0-9]{10}$")) {
				showToast("请输入有效的手机号码");
				break;
			}
			if (passWordStr.equals("")) {
				showToast("请输入密码");
				break;
			}

			loadData();
		break;
		//注册
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
		break;
		}
	}

}
