/*
 * Forwards toasts and progress-dialog calls to the hosting BaseActivity. Calls must happen while
 * the fragment is attached, because getActivity is null when detached. A host that is not a
 * BaseActivity fails the cast.
 */
package com.dalberix.client.launcher.controller.fragment;

import android.support.v4.app.Fragment;

import com.dalberix.client.launcher.controller.activity.BaseActivity;

/**
 * Fragment 基类: 提示和进度框交给所在的界面(同一时间只有一个进度框)。
 */
public class BaseFragment extends Fragment {

	private BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	public void showToast(String msg) {
		getBaseActivity().showToast(msg);
	}

	public void showProgressDialog(String msg) {
		getBaseActivity().showProgressDialog(msg);
	}

	public void cancelProgressDialog() {
		getBaseActivity().cancelProgressDialog();
	}
}
