/*
 * Shows the contact stored in MyApplication.selectedContact, with photo, nickname and account.
 * From here the user can open the photo or name editor or unbind the contact. selectedContact must
 * be set before this screen starts, because onCreate reads its fields directly. The editors are
 * started for results, and what they return changes only the views here. Unbinding goes through a
 * confirm dialog and then posts UnBindSlave; on success it raises MyApplication.isRefresh and
 * closes the screen.
 */
package com.dalberix.client.launcher.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.dalberix.client.launcher.controller.utils.MyAjaxParams;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SonPersonalMeansActivity extends BaseActivity{


	private ContactsInfo selectedContact;
	private ImageView ivuser;
	private TextView name,phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_means);
		selectedContact = MyApplication.selectedContact;
		title=(TextView) findViewById(R.id.tv_title);
		title.setText("老年机信息");
		// iv_back and ll_phone have no case in the switch below, so only super.onClick receives
		// their clicks.
		findViewById(R.id.iv_back).setOnClickListener(this);
		ivuser=(ImageView) findViewById(R.id.iv_user);
		name=(TextView) findViewById(R.id.tv_name);
		phone=(TextView) findViewById(R.id.tv_phone);
		
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.ll_ivuser).setOnClickListener(this);
		findViewById(R.id.ll_name).setOnClickListener(this);
		findViewById(R.id.ll_phone).setOnClickListener(this);
		// The logout view becomes the unbind button. Its text is replaced and the same listener is
		// set again.
		TextView btn=(TextView) findViewById(R.id.logout);
		btn.setText("解绑");
		btn.setOnClickListener(this);
		// With no Photo path, the add-photo drawable is shown. Otherwise the relative path is
		// appended to the album host and loaded, with default1 shown while loading, for an empty
		// URI and on failure, and the image is kept in the memory cache.
		if (TextUtils.isEmpty(selectedContact.Photo)) {
			ivuser.setBackgroundResource(R.drawable.personal_means_add);
		}else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default1)
			.showImageForEmptyUri(R.drawable.default1)
			.showImageOnFail(R.drawable.default1).cacheInMemory(true).build();
			ImageLoader.getInstance().displayImage("http://album.sample-service.example" + selectedContact.Photo,
					ivuser, options);
		}
		if (!TextUtils.isEmpty(selectedContact.NickName)) {
			name.setText(selectedContact.NickName);
		}else {
			name.setText("昵称");
		}
		phone.setText(selectedContact.Account);
	}
	/**
	 * Handles clicks in one switch. The photo row opens EditSonUserPhoto for request 100, the name
	 * row opens EditSonPersonalNameActivity for request 200, and the unbind button opens the
	 * confirm dialog.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_ivuser:
			startActivityForResult(new Intent(SonPersonalMeansActivity.this, EditSonUserPhoto.class), 100);
			break;
		case R.id.ll_name:
			startActivityForResult(new Intent(SonPersonalMeansActivity.this, EditSonPersonalNameActivity.class), 200);
			break;
		case R.id.logout:
			showDialog();
			break;

		default:
			break;
		}
	}
	/**
	 * Branches on the result code the child finishes with: 100 reads a url extra and 200 reads a
	 * name extra. Other codes are ignored. selectedContact itself keeps its old values.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			if (resultCode==100) {
				ImageLoader.getInstance().displayImage("http://album.sample-service.example"+data.getExtras().getString("url"), ivuser);
			}
			if (resultCode==200) {
				name.setText(data.getExtras().getString("name"));
			}			
		}
	}
	
	/**
	 * Builds the dialog from layout_dialog2. Cancel only shows a toast and dismisses, and confirm
	 * starts the unbind request before dismissing.
	 */
	private void showDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		View v = View.inflate(getActivity(), R.layout.layout_dialog2, null);
		mBuilder.setView(v);
		final Dialog d = mBuilder.create();
		d.show();
		v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Toast.makeText(getActivity(), "取消注销", Toast.LENGTH_SHORT).show();
				d.dismiss();
			}
		});
		v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSwitch();
				d.dismiss();
			}
		});
	}
	
	/**
	 * 解绑
	 */
	private void cancelSwitch(){
		// Reads UserId from MyApplication.selectedContact, not from the local field.
		JSONObject object = new JSONObject();
		try {
			object.put("i_SlaveUserid", MyApplication.selectedContact.UserId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		showProgressDialog("正在解除绑定");
		final MyAjaxParams params = new MyAjaxParams("UnBindSlave", object.toString());
		MyApplication.httpUtils.post("http://api.sample-service.example/v1/common/ComServer", params, new YFAjaxCallBack() {
			@Override
			public void onReceiveError(int errorCode, String msg) {
				// On failure the server's msg is shown as the toast, and the screen stays open.
				System.out.println(msg);
				showToast(msg);
				cancelProgressDialog();
			}

			@Override
			public void onReceiveData(String data, String msg) {
				cancelProgressDialog();
				showToast("成功解除!!");
				// The shared flag is raised only on success, just before the screen closes.
				MyApplication.isRefresh=true;
				finish();
			}
		});
	}
}
