/*
 * Registers a new account by phone number, with an SMS code. The code button is enabled only for
 * an 11-character number while no countdown runs; a successful code request starts a 60-second
 * countdown, and when it ends it clears timeCount and re-enables the button. Typing the sixth code
 * character checks the code on the server and shows a pass or fail icon. The register button
 * checks phone, password and nickname locally before sending them with the code. iv_see_end
 * toggles whether the register button is usable, and onDestroy stops any running countdown.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.utils.TimeCount;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

public class RegisterActivity extends BaseActivity {
	private ImageView statu;
	private ImageView havaSee;
	private EditText phone;
	private EditText code;
	private EditText passWord;
	private EditText rePwd;
	private TextView getCode;
	private TextView register;
	private EditText nickName;
	private TextView xieyi;
	private String phoneStr;
	private String passWordStr;
	private String rePwdStr;
	private String codeStr;
	private String nickNameStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("注册账号");
		xieyi = (TextView) findViewById(R.id.tv_xieyi);
		xieyi.setOnClickListener(this);
		getCode = (TextView) findViewById(R.id.btn_getcode);
		getCode.setOnClickListener(this);
		statu = (ImageView) findViewById(R.id.iv_statu_bg);
		phone = (EditText) findViewById(R.id.et_phone);
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enable the code button only for a full 11-digit number, and not while the countdown runs
				if (s.length() == 11 && timeCount == null) {
					getCode.setTextColor(getResources().getColor(R.color.white));
					getCode.setEnabled(true);
				}
				// Any length below 11 disables the button; lengths above 11 change nothing, so the
				// button keeps its last state.
				if (s.length() < 11) {
					getCode.setTextColor(getResources().getColor(
							R.color.gray_white));
					getCode.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passWord = (EditText) findViewById(R.id.et_password);
		rePwd = (EditText) findViewById(R.id.et_repassword);
		nickName = (EditText) findViewById(R.id.nickName);
		register = (TextView) findViewById(R.id.btn_register);
		register.setOnClickListener(this);
		havaSee = (ImageView) findViewById(R.id.iv_see_end);
		havaSee.setOnClickListener(this);
		code = (EditText) findViewById(R.id.et_code);
		code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Verify the code as soon as all 6 digits are entered
				if (s.toString().length() == 6) {
					int etcode = Integer.parseInt(s.toString());
					phoneStr = phone.getText().toString().trim();
					if(TextUtils.isEmpty(phoneStr)){
						showToast("手机号不能为空");
					}else if (!phoneStr.matches("^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$")) {
						showToast("请输入正确的手机号");
					}else{
					// The result only sets the status icon; neither the register button nor its
					// checks depend on it.
					HttpUtils.getInstance().checkVcode(phoneStr, etcode,
							new YFAjaxCallBack() {

								@Override
								public void onReceiveError(int errorCode,
										String msg) {
									statu.setBackgroundResource(R.drawable.cancel);
								}

								@Override
								public void onReceiveData(String data,
										String msg) {
									statu.setBackgroundResource(R.drawable.queren);
								}
							});
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		code.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_getcode:
			// Phone rule used in three places: 13, 14 or 16 to 19 followed by any digit, or 15
			// followed by any digit except 4, then 8 more digits. That makes 11 digits in total.
			// For example, 17712345678 passes and 15400000000 fails.
			phoneStr = phone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				showToast("手机号不能为空");
			} else if (!phoneStr.matches("^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$")) {
				showToast("请输入正确的手机号");
			} else {
				// getCode() reads phoneStr for its URL, so the field must be set above first.
				getCode();
			}

			break;
		// Each tap flips the register button between enabled and disabled and restyles both views
		// to match.
		case R.id.iv_see_end:
			if (!register.isEnabled()) {
				havaSee.setBackgroundColor(getResources()
						.getColor(R.color.orange));
				register.setEnabled(true);
				register.setBackgroundResource(R.drawable.btn_bg);
				register.setTextColor(getResources().getColor(R.color.white));
			} else {
				havaSee.setBackgroundResource(R.drawable.stroke);
				register.setEnabled(false);
				register.setBackgroundResource(R.drawable.btn_bg_h);
				register.setTextColor(getResources().getColor(R.color.orange));
			}
			break;
		case R.id.tv_xieyi:
			startActivity(new Intent(RegisterActivity.this,
					GuanyuJieshaoActivity.class).putExtra("type", 2));
			break;
		case R.id.btn_register:
			phoneStr = phone.getText().toString().trim();
			passWordStr = passWord.getText().toString().trim();
			rePwdStr = rePwd.getText().toString().trim();
			codeStr = code.getText().toString().trim();
			nickNameStr = nickName.getText().toString().trim();
			// Checks run in this order and stop at the first failure; for example, a 5-character
			// password fails the length check before the match check. The SMS code itself is not
			// checked here.
			if (TextUtils.isEmpty(phoneStr)) {
				showToast("手机号不能为空");
			} else if (!phoneStr.matches("^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$")) {
				showToast("请输入正确的手机号");
			} else if (TextUtils.isEmpty(passWordStr)) {
				showToast("密码不能为空");
			} else if (passWordStr.length() < 6) {
				showToast("密码不能小于六位");
			} else if (!passWordStr.equals(rePwdStr)) {
				showToast("两次输入密码不同");
			} else if (TextUtils.isEmpty(nickNameStr)) {
				showToast("昵称不能为空");
			} else {
				register();

			}

		}

	}

	/**
	 * Non-null only while a countdown runs; the phone watcher reads it to keep the code button off
	 * until onFinished clears it.
	 */
	TimeCount timeCount;

	private void startCountTime() {

		// 60000 ms total in 1000 ms steps, and the button is disabled for the whole run.
		timeCount = new TimeCount(60000, 1000);
		getCode.setEnabled(false);
		timeCount.start();

		timeCount.setCountDownTimerListener(new TimeCount.onCountDownTimerListener() {

			@Override
			public void onStart(long millisUntilFinished) {
				// Integer division drops the milliseconds: 59400 ms left shows (59).
				getCode.setText("(" + millisUntilFinished / 1000 + ")秒重新获取");

			}

			@Override
			public void onFinished() {
				timeCount = null;
				// Re-enables the button whatever the phone field holds by then.
				getCode.setEnabled(true);
				getCode.setText("发送验证码");

			}
		});

	}

	private void getCode() {
		showProgressDialog("正在获取验证码！！");
		// The phone number goes in as a query parameter; the caller has already matched it against
		// the phone pattern.
		HttpUtils.getInstance().doGet(
				"http://api.example/v1/Vcode/Sms?Phone=" + phoneStr,
				new YFAjaxCallBack() {

					@Override
					public void onReceiveError(int errorCode, String msg) {
						cancelProgressDialog();
						showToast(msg);
					}

					@Override
					public void onReceiveData(String data, String msg) {
						// The countdown starts only after the server accepts the request, so a
						// failed send leaves the button usable for a retry.
						startCountTime();
						cancelProgressDialog();
					}
				});
	}

	private void register() {
		showProgressDialog("正在注册！");
		HttpUtils.getInstance().register(phoneStr, passWordStr, nickNameStr,
				codeStr, new YFAjaxCallBack() {

					@Override
					public void onReceiveError(int errorCode, String msg) {
						cancelProgressDialog();
						showToast(msg);
					}

					@Override
					public void onReceiveData(String data, String msg) {
						showToast("注册成功!");
						cancelProgressDialog();
						// The screen closes only on success; on error the form stays filled for
						// another try.
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timeCount is non-null only between startCountTime and onFinished, so this stops only a
		// countdown still in progress.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

}
