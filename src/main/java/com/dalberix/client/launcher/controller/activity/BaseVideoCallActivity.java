/*
 * Call screen that keeps the device awake and the keyguard off during a call and reacts to
 * call-state broadcasts. onCreate acquires a waking dim wake lock, disables the keyguard,
 * registers a proximity listener and two receivers, and turns the speakerphone on; onDestroy hangs
 * up and undoes each of these. CallStateReceiver maps the integer state extra to messages in the
 * R.id.state view and closes the screen on hang-up codes, while the proximity sensor toggles a
 * screen-off wake lock. Several callbacks are public and empty here, such as onAnswer, onTimeOut
 * and stopCountUp.
 */
package com.dalberix.client.launcher.controller.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.client.launcher.controller.Manifest;
import com.dalberix.client.launcher.controller.R;
import com.yzx.api.UCSCall;

public class BaseVideoCallActivity extends BaseActivity implements
		SensorEventListener {
	private TextView mTextView;
	private SensorManager mManager;
	private PowerManager.WakeLock mWakeLock;
	private PowerManager.WakeLock mWakeLockScreen;
	private CallStateReceiver mCallStateReceiver;
	KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	ScreenStateListener mScreenStateListener;//屏幕亮灭的监听
	private PowerManager powerManager = null;

	@Override
	public void onBackPressed() {
		// Back does nothing, so the screen closes only through the hang-up paths that call finish.
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are set before super.onCreate, ahead of any content being set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		//注册亮屏或者息屏的广播接收器
		mScreenStateListener = new ScreenStateListener();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenStateListener, mFilter);
		
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);//获取系统管理键盘的管理器
		mWakeLock = powerManager
				.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"PostLocationService");
		// 距离传感器灭屏锁
		mWakeLockScreen = powerManager.newWakeLock(
				PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "screen");
		// Only the dim lock is acquired now; the proximity lock created above is acquired and
		// released in onSensorChanged.
		if (mWakeLock != null)
			mWakeLock.acquire();
		
		mKeyguardLock = mKeyguardManager.newKeyguardLock("");//创建一个新的键盘锁
		mKeyguardLock.disableKeyguard();//使键盘失效关闭键盘
		// The proximity sensor turns the screen off near the ear; releaseWakeLock unregisters it.
		mManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mManager.registerListener(this, mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
		
		mCallStateReceiver = new CallStateReceiver();
		
		IntentFilter callFilter = new IntentFilter();
		callFilter.addAction("com.dalberix.dial.state");
		callFilter.addAction("com.dalberix.callback");
		callFilter.addAction("com.dalberix.answer");
		callFilter.addAction("com.dalberix.call_time");
		callFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		callFilter.addAction("com.dalberix.client.launcher.hung.up");
		// Passing a permission limits delivery to broadcasters that hold
		// Manifest.permission.JPUSH_MESSAGE.
		registerReceiver(mCallStateReceiver, callFilter,
				Manifest.permission.JPUSH_MESSAGE, null);
		UCSCall.setMicMute(false);
		UCSCall.setSpeakerphone(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 处理通话
		UCSCall.hangUp("");
		// 释放锁屏
		releaseWakeLock();
		// 停止计时
		stopCountUp();
		// 注销
		unregisterReceiver(mScreenStateListener);
		unregisterReceiver(mCallStateReceiver);
	}

	/**
	 * 释放锁屏监听
	 * 
	 */
	private void releaseWakeLock() {
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			mWakeLock = null;
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard(); //恢复键盘锁
			mKeyguardLock = null;
		}
		// The sensor manager check also guards the proximity lock; unregistering the listener here
		// stops onSensorChanged, which reads mWakeLockScreen without a null check.
		if(mManager!=null){
			if(mWakeLockScreen.isHeld()){
				mWakeLockScreen.release();
			}
			mWakeLockScreen = null;
			mManager.unregisterListener(this);
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// mTextView is only found once a layout with R.id.state has been set, and the receiver's
		// messages are written to it.
		mTextView = (TextView) findViewById(R.id.state);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] f = event.values;
		if (f != null) {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				// A reading of 0.0 counts as near and acquires the screen-off lock; any other
				// reading releases it.
				if (f[0] == 0.0) {// 贴近手机
					if (!mWakeLockScreen.isHeld()) {
						mWakeLockScreen.acquire();// 申请设备电源锁
					}
				} else {// 远离手机
					if (mWakeLockScreen.isHeld()) {
						// Turning off reference counting makes this one release drop the lock
						// however many times it was acquired.
						mWakeLockScreen.setReferenceCounted(false);
						mWakeLockScreen.release(); // 释放设备电源锁
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 对方不在线
	 */
	public void handleOffLineUser() {
		showToast("该用户不在线!");
		mTextView.setText("该用户已离线");
	}

	/**
	 * 挂断电话
	 */
	public void onHangUp() {
		UCSCall.stopCallRinging();//停止呼叫等待铃声（回呼、直呼时被叫振铃响起后回调）
		UCSCall.stopRinging();//停止呼入振铃（SDK接听、挂断电话时调用）
		finish();
	}

	/**
	 * 对端挂机
	 * 
	 */
	@SuppressLint("Wakelock")
	public void onOtherHangUp() {
		UCSCall.stopCallRinging();
		UCSCall.stopRinging();
		finish();
	}

	/**
	 * 计时到来
	 */
	public void onTimeOut() {
	}

	/**
	 * 停止计时
	 */
	public void stopCountUp() {
	}

	/**
	 * 接听电话回调
	 */
	public void onAnswer() {

	}

	/**
	 * 电话状态改变的监听者
	 */
	public class CallStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The hung-up action ends the call and returns before any state code is read.
			if ("com.dalberix.client.launcher.hung.up".equals(intent.getAction())) {// 挂断对方的通话
				onHangUp();
				return;
			}
			// A missing state extra gives 0, which matches none of the codes below; headset-plug
			// broadcasts also pass through these checks, and their 0 or 1 values match none of
			// them.
			int state = intent.getIntExtra("state", 0);

			if (state == 300214) {// 对方不在线
				handleOffLineUser();
			}

			// 回拨错误码
			if ((state >= 300233 && state <= 300250) || state == 300211 || state == 300219) {
				switch (state) {
				case 300233:// 回拨主叫没有绑定手机号码
					mTextView.setText("回拨主叫没有绑定手机号码");
					break;
				case 300234:// 回拨绑定手机号码异常
					mTextView.setText("回拨绑定手机号码异常");
					break;
				case 300235:// 回拨鉴权错误
					mTextView.setText("回拨鉴权错误");
					break;
				case 300236:// 回拨IO错误
					mTextView.setText("回拨IO错误");
					break;
				case 300237:// 回拨请求成功但反回JSON错误
					mTextView.setText("回拨请求成功但反回JSON错误");
					break;
				case 300238:// 回拨请求超时
					mTextView.setText("回拨请求超时");
					break;
				case 300239:// 回拨服务器繁忙
					mTextView.setText("回拨服务器繁忙");
					break;
				case 300240:// 回拨服务器内部错误
					mTextView.setText("回拨服务器内部错误");
					break;
				case 300241:// 回拨被叫号码错误
					mTextView.setText("回拨被叫号码错误");
					break;
				case 300243:// 回拨未知错误
					mTextView.setText("回拨未知错误");
					break;
				case 300211:// 次错误表示呼叫者余额不足
					mTextView.setText("余额不足");
					break;
				case 300219:// 回拨呼叫的号码跟被呼号码一样
					mTextView.setText("不能拨打自己绑定号码");
					break;
				case 300242:// 充值后才可以拨打国际电话
					mTextView.setText("充值后才可以拨打国际电话");
					break;
				default:
					mTextView.setText("回拨未知错误");
					break;
				}
			}

			if (state == 300213
					|| state == 300225
					|| state == 300226
					|| state == 300248) {
				UCSCall.stopRinging();
				// 300213 is a refusal, shown until the delayed close; the other three count as the
				// other side hanging up.
				if (state == 300213) {
					mTextView.setText("对方拒绝接听");
				} else {
					mTextView.setText("已挂断");
					onOtherHangUp();
				}
				UCSCall.stopCallRinging();
				// Both branches close the screen after 1500 ms; for the three hang-up codes,
				// onOtherHangUp has already called finish.
				new Handler().postDelayed(new Runnable() {// 1.5秒后自动关闭
							public void run() {
								finish();
							}
						}, 1500);
			}

			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// State values other than 0 or 1 leave the speakerphone unchanged.
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0) {// 耳机拔出
						UCSCall.setSpeakerphone(true);
						Toast.makeText(context, "耳机拔出", Toast.LENGTH_LONG)
								.show();
					} else if (intent.getIntExtra("state", 0) == 1) {// 耳机插入
						UCSCall.setSpeakerphone(false);
						Toast.makeText(context, "耳机插入", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
	}

	/**
	 * 屏幕亮灭状态的监听者
	 * 
	 */
	public class ScreenStateListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only screen-off is acted on, which stops the incoming ring; screen-on is received
			// but ignored.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				UCSCall.stopRinging();//停止呼入振铃（SDK接听、挂断电话时调用）
			}

		}

	}

}
