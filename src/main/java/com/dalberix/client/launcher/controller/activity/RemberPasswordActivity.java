/*
 * Resets a password through an SMS code. A watcher on the phone field enables the send-code button
 * once exactly 11 characters are typed and no countdown is running. Sending requests a code and,
 * on success, starts a 60-second countdown that keeps the button disabled. A watcher on the code
 * field sends a 6-character code for checking as soon as it is complete and shows an accept or
 * reject icon. The OK button submits phone, new password and code to resetPassword. The timeCount
 * field is shared between these paths: non-null means a countdown is active.
 */
package com.dalberix.client.launcher.controller.activity;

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

public class RemberPasswordActivity extends BaseActivity {
	private ImageView statu;
	private EditText phone;
	private EditText code;
	private EditText password;
	private TextView title;
	private TextView getCode;
	/**
	 * Null whenever no countdown runs; set in startCountTime and cleared in onFinished, and read
	 * by the phone watcher so editing the number cannot re-enable the button mid-countdown.
	 */
	TimeCount timeCount;
	private String phoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remuber);
		phone = (EditText) findViewById(R.id.et_phone);
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only an exact length of 11 enables the button; longer text leaves it in whatever
				// state it had. Dropping below 11 always disables it, even during a countdown.
				if (s.length() == 11 && timeCount == null) {
					getCode.setTextColor(getResources().getColor(R.color.white));
					getCode.setEnabled(true);
				}
				if (s.length() < 11) {
					getCode.setTextColor(getResources().getColor(R.color.gray_white));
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
		code = (EditText) findViewById(R.id.et_code);
		password = (EditText) findViewById(R.id.et_password);
		title = (TextView) findViewById(R.id.tv_title);
		statu = (ImageView) findViewById(R.id.iv_statu_bg);
		getCode = (TextView) findViewById(R.id.btn_getcode);
		code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The check fires when the field reaches exactly 6 characters, e.g. typing the
				// sixth digit of "123456" sends 123456 as an int together with the current phone
				// number.
				if (s.toString().length() == 6) {
					int etcode = Integer.parseInt(s.toString());
					System.out.println(etcode);
					// The phone is read again here and passes the same empty and pattern checks as
					// the send-code button before any request is made.
					phoneStr = phone.getText().toString().trim();
					if (TextUtils.isEmpty(phoneStr)) {
						showToast("手机号不能为空");
					} else if (!phoneStr
							.matches("^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$")) {
						showToast("请输入正确的手机号");
					} else {
						HttpUtils.getInstance().checkVcode(phoneStr, etcode,
								new YFAjaxCallBack() {

									@Override
									public void onReceiveError(int errorCode,
											String msg) {
										// The result only changes the status icon; it does not
										// block the OK button.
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
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_getcode).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_getcode:
			phoneStr = phone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				showToast("手机号不能为空");
			} else if (!phoneStr
					.matches("^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$")) {
				showToast("请输入正确的手机号");
			} else {
				getCode(phoneStr);
			}
			break;
		case R.id.btn_ok:
			// No local checks run here; empty fields are sent as they are and the server's answer
			// decides success.
			String pwd = password.getText().toString().trim();
			String i_phone = phone.getText().toString().trim();
			String i_vcode = code.getText().toString().trim();
			showProgressDialog("正在重置...");
			HttpUtils.getInstance().resetPassword(i_phone, pwd, i_vcode,
					new YFAjaxCallBack() {

						@Override
						public void onReceiveError(int errorCode, String msg) {
							showToast("重置失败!");
							cancelProgressDialog();
						}

						@Override
						public void onReceiveData(String data, String msg) {
							showToast("重置成功!");
							cancelProgressDialog();
						}
					});
			break;
		}
	}

	/**
	 * The phone number goes out as a query parameter of a GET request. The countdown starts only
	 * on success, so a failed request leaves the button usable for another try.
	 */
	private void getCode(String phoneStr) {
		showProgressDialog("正在获取验证码！！");
		HttpUtils.getInstance().doGet(
				"http://api.launcher.example/v1/Vcode/Sms?Phone=" + phoneStr,
				new YFAjaxCallBack() {

					@Override
					public void onReceiveError(int errorCode, String msg) {
						cancelProgressDialog();
						showToast(msg);
					}

					@Override
					public void onReceiveData(String data, String msg) {
						startCountTime();
						cancelProgressDialog();
					}
				});
	}

	private void startCountTime() {
		// 60000 ms in total with 1000 ms ticks. If onStart receives the remaining milliseconds,
		// 59999 gives 59999/1000 = 59 and the label reads "(59)秒重新获取".
		timeCount = new TimeCount(60000, 1000);
		getCode.setEnabled(false);
		timeCount.start();
		timeCount
				.setCountDownTimerListener(new TimeCount.onCountDownTimerListener() {

					@Override
					public void onStart(long millisUntilFinished) {
						getCode.setText("("+(millisUntilFinished/1000) + ")秒重新获取");
					}

					@Override
					public void onFinished() {
						// Clearing the field lets the phone watcher manage the button again. Here
						// the button is re-enabled directly, whatever the current phone length.
						timeCount = null;
						getCode.setEnabled(true);
						getCode.setText("发送验证码");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the activity is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
}
