/*
 * Builds the personal-center menu, where each entry starts its own activity. Two entries open the
 * same device chooser, told apart by a "type" extra. On every resume the login state is checked;
 * without a login the user is sent to LoginActivity and the host activity is finished.
 */
package com.dalberix.client.launcher.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.activity.ChooseChildrenMachineActivity;
import com.dalberix.client.launcher.controller.activity.ExplainActivity;
import com.dalberix.client.launcher.controller.activity.GuanyuActivity;
import com.dalberix.client.launcher.controller.activity.InsuranceActivity;
import com.dalberix.client.launcher.controller.activity.LoginActivity;
import com.dalberix.client.launcher.controller.activity.PersonalMeansActivity;
import com.dalberix.client.launcher.controller.activity.UserManagerActivity;
import com.dalberix.client.launcher.controller.app.LoginManger;

public class PersonalFragment extends Fragment implements View.OnClickListener {

	private LinearLayout sos;
	private LinearLayout userManager;
	private LinearLayout quary;
	private Context ctx;
	private LinearLayout guanyu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_my_center,
				null);

		view.findViewById(R.id.ll_quary).setOnClickListener(this);
		view.findViewById(R.id.ll_manager).setOnClickListener(this);
		view.findViewById(R.id.ll_sos).setOnClickListener(this);
		view.findViewById(R.id.ll_guanyu).setOnClickListener(this);
		view.findViewById(R.id.ll_personal).setOnClickListener(this);
		view.findViewById(R.id.ll_explain).setOnClickListener(this);
		view.findViewById(R.id.ll_insurance).setOnClickListener(this);
		ctx = getActivity();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_personal:
			startActivity(new Intent(getActivity(),PersonalMeansActivity.class));
			break;
		case R.id.ll_manager:
			startActivity(new Intent(getActivity(),UserManagerActivity.class));
			break;
		case R.id.ll_quary:
			// The chooser reads "type": 0 for the query entry and 1 for the SOS entry.
			startActivity(new Intent(getActivity(),ChooseChildrenMachineActivity.class).putExtra("type", 0));
			break;
		case R.id.ll_sos:
			startActivity(new Intent(getActivity(),ChooseChildrenMachineActivity.class).putExtra("type", 1));
			break;
		case R.id.ll_insurance:
			startActivity(new Intent(getActivity(),InsuranceActivity.class));
			break;
		case R.id.ll_explain:
			startActivity(new Intent(getActivity(),ExplainActivity.class));
			break;
		case R.id.ll_guanyu:
			startActivity(new Intent(getActivity(),GuanyuActivity.class));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so logging out elsewhere redirects on return. The host is
		// finished so Back does not return to this screen.
		if(!LoginManger.getInstance(getActivity()).isLogined()){
			getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
			getActivity().finish();
		}
	}
}
