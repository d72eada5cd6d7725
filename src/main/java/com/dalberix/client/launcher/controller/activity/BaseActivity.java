/*
 * Base for every screen. Each instance is registered in AppManager from onCreate to onDestroy, so
 * AppExit can finish it. The title bar is bound again after every setContentView. One lazily
 * created progress dialog per activity is shared with BaseFragment, which forwards to it.
 */
package com.dalberix.client.launcher.controller.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.AppManager;

/**
 * 所有界面的基类: 标题栏(tv_title, iv_back)、返回、提示和进度框。
 * 界面在 onCreate 时登记到 AppManager, onDestroy 时移除。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 标题文字, 每次设置布局后绑定到 R.id.tv_title (布局里没有时为 null) */
	protected TextView title;
	/** 返回键, 每次设置布局后绑定到 R.id.iv_back, 点击关闭当前界面 */
	protected ImageView back;

	/** 同一时间只有一个进度框 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the removal in onDestroy; an activity that skips super.onCreate is never
		// tracked.
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * setContentView 之后调用: 绑定标题栏。
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Either lookup can be null. A subclass must use a layout containing tv_title before it
		// calls title.setText.
		title = (TextView) findViewById(R.id.tv_title);
		back = (ImageView) findViewById(R.id.iv_back);
		if (back != null) {
			// The listener is only set when the layout has iv_back; onClick then finishes the
			// screen.
			back.setOnClickListener(this);
		}
	}

	/**
	 * 返回键关闭界面; 子类先调用 super.onClick 再处理自己的控件。
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	public BaseActivity getActivity() {
		return this;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示进度框; 已有进度框时只换文字。
	 */
	public void showProgressDialog(String msg) {
		// The single instance is reused, so repeated calls never stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a showing dialog from outliving the activity's
		// window.
		cancelProgressDialog();
		// Without this the registry would keep a reference to a destroyed activity, and AppExit
		// would call finish on it.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
