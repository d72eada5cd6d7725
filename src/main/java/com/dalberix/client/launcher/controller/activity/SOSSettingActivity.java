/*
 * Lets a user order another user's bound contacts into an SOS call list and save it. loadData
 * fetches the bound contacts into list, then getBindQuar fetches the saved keys; if an SOS value
 * exists it builds temp with the saved numbers first and the remaining contacts after them.
 * Whether sos is empty decides throughout which of list or temp is active: the adapter shows it,
 * drag-and-drop reorders it in place, and setSOS sends its UserIds comma-joined through SetKeySOS.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.dalberix.client.launcher.controller.data.SaveKey;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.dalberix.client.launcher.controller.utils.MyAjaxParams;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSSettingActivity extends BaseActivity {
	private DragSortListView listView;
	private List<ContactsInfo> list;
	private MyAdapter adapter;
	private String userId;
	private List<String> bindList;
	private List<SaveKey> saveKey;
	/**
	 * Comma-separated accounts from the first saved key, or null when nothing is saved; an empty
	 * value means list is the active list.
	 */
	String sos;
	private String name;
	/**
	 * Holds the saved SOS contacts first, then every other contact, once getBindQuar finds a saved
	 * value.
	 */
	private List<ContactsInfo> temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos_setting);
		listView = (DragSortListView) findViewById(R.id.list);
		listView.setDropListener(onDrop);
		list = new ArrayList<>();
		temp = new ArrayList<>();
		title = (TextView) findViewById(R.id.tv_title);
		userId = getIntent().getExtras().getString("SlaveUserId");
		name = getIntent().getExtras().getString("Name");
		title.setText(name + "求救电话");
		findViewById(R.id.tv_add_switch).setOnClickListener(this);
		// loadData chains into getBindQuar, so the saved-key request only starts after list has
		// been replaced with the server's contacts.
		loadData();
	}

	private void getBindQuar() {
		JSONObject object = new JSONObject();
		try {
			object.put("i_SlaveUserid", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyAjaxParams params = new MyAjaxParams("MasterGetSlaveKey",
				object.toString());
		MyApplication.httpUtils.post("http://api.launcher.example/v1/common/ComServer",
				params, new YFAjaxCallBack() {

					@Override
					public void onReceiveError(int errorCode, String msg) {
						showToast(msg);
					}

					@Override
					public void onReceiveData(String data, String msg) {
						saveKey = JsonUtils.parseList(data, SaveKey.class);
						// Only the first returned key is used; an empty result leaves sos null,
						// and the contacts are shown in server order.
						sos = saveKey.isEmpty() ? null : saveKey.get(0).SOS;
						if (TextUtils.isEmpty(sos)) {
							adapter = new MyAdapter(getActivity(), list);
							listView.setAdapter(adapter);
						} else {
							// Contacts already saved as SOS numbers go first, in their saved order
							String[] phones = sos.split(",");
							System.out.println(phones.length + "sos");
							// E.g. sos "B,A" with list [A,B,C] by Account gives temp [B,A];
							// removeAll leaves list [C], and temp becomes [B,A,C]. Saved accounts
							// with no matching contact are skipped, and an account listed twice is
							// added twice.
							for (int i = 0; i < phones.length; i++) {
								System.out.println(phones[i]);
								for (int j = 0; j < list.size(); j++) {
									ContactsInfo contatsInfo = list.get(j);
									String phone = phones[i];
									if (contatsInfo.Account.equals(phone)) {
										temp.add(contatsInfo);
									}
								}
							}
							// removeAll drops every equal entry, so no contact is left in both
							// lists before they are merged.
							list.removeAll(temp);
							temp.addAll(list);
							adapter = new MyAdapter(getActivity(), temp);
							listView.setAdapter(adapter);
						}
					}
				});
	}

	private void loadData() {
		showProgressDialog("加载列表");
		JSONObject object = new JSONObject();
		try {
			object.put("i_SlaveUserid", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyAjaxParams params = new MyAjaxParams("GetSlaveBindList",
				object.toString());
		MyApplication.httpUtils.post("http://api.launcher.example/v1/common/ComServer",
				params, new YFAjaxCallBack() {

					@Override
					public void onReceiveError(int errorCode, String msg) {
						if (SOSSettingActivity.this != null) {
							showToast(msg);
							cancelProgressDialog();
						}
					}

					@Override
					public void onReceiveData(String data, String msg) {
						if (SOSSettingActivity.this != null) {
							// Replaces the empty list created in onCreate with a new instance;
							// getBindQuar reads this new one.
							list = JsonUtils.parseList(data, ContactsInfo.class);
							System.out.println(list.size());
							getBindQuar();
							// The dialog closes as soon as the second request is sent, so the list
							// can appear a moment later.
							cancelProgressDialog();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_add_switch) {
			setSOS();
		}
	}

	private void setSOS() {
		showProgressDialog("正在设置sos.....");
		JSONObject object = new JSONObject();
		StringBuffer ids = new StringBuffer();
		// Picks the same list the drop listener edits, so the saved order is the one shown on
		// screen.
		if (TextUtils.isEmpty(sos)) {
			for (ContactsInfo contatsInfo : list) {
				ids.append(contatsInfo.UserId);
				ids.append(",");
			}
		} else {
			for (ContactsInfo contatsInfo : temp) {
				ids.append(contatsInfo.UserId);
				ids.append(",");
			}
		}
		try {
			object.put("i_SlaveUserid", userId);
			// Drop the trailing comma
			CharSequence value = ids.length() > 0
					? ids.toString().subSequence(0, ids.length() - 1) : "";
			System.out
					.println(value);
			object.put("i_Value",
					value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyAjaxParams params = new MyAjaxParams("SetKeySOS", object.toString());
		MyApplication.httpUtils.post("http://api.launcher.example/v1/common/ComServer",
				params, new YFAjaxCallBack() {

					@Override
					public void onReceiveError(int errorCode, String msg) {
						cancelProgressDialog();
						showToast("设置失败!");
					}

					@Override
					public void onReceiveData(String data, String msg) {
						showToast("设置成功!");
						cancelProgressDialog();
						finish();
					}
				});
	}

	/**
	 * Moves the item from its old position to the new one in the active list, e.g. [A,B,C] with
	 * drop(0,2) becomes [B,C] and then [B,C,A]. The adapter holds that same list instance, so
	 * notifyDataSetChanged shows the new order.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (TextUtils.isEmpty(sos)) {
				ContactsInfo item = adapter.getItem(from);
				list.remove(item);
				list.add(to, item);
				adapter.notifyDataSetChanged();
			} else {
				ContactsInfo item = adapter.getItem(from);
				temp.remove(item);
				temp.add(to, item);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Keeps its own reference to the list it was built with, which is the instance the drop
	 * listener changes.
	 */
	private class MyAdapter extends ListBaseAdapter<ContactsInfo> {
		private List<ContactsInfo> list;

		public MyAdapter(Context context, List<ContactsInfo> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View initView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getInflater().inflate(
						R.layout.list_sos_setting_item, parent, false);
			}
			TextView phone = (TextView) convertView.findViewById(R.id.phone);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView ivuser = (ImageView) convertView.findViewById(R.id.iv_user);
			phone.setText(list.get(position).Account);
			// An empty NickName shows the placeholder "姓名". Names longer than four characters are
			// cut to the first four, e.g. "ABCDEFG" shows "ABCD".
			if (TextUtils.isEmpty(list.get(position).NickName)) {
				name.setText("姓名");
			} else if (list.get(position).NickName.length() > 4) {
				String nickName = list.get(position).NickName.substring(0,
						4);
				name.setText(nickName);
			} else {
				name.setText(list.get(position).NickName);
			}
			// Photo is a path appended to the image host; rows with no path get no image request.
			if(!TextUtils.isEmpty(list.get(position).Photo)){
				ImageLoader.getInstance().displayImage("http://album.launcher.example"+list.get(position).Photo, ivuser, MyApplication.options);
			}
			return convertView;
		}
	}
}
