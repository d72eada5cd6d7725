/*
 * Lets the user pick two speed-dial contacts, labelled son and daughter, for a bound user and save
 * the choice. onCreate reads the target user id and display name from the intent and calls
 * loadData, which fetches the contact list into list. Only after that succeeds does getBindQuar
 * fetch the saved keys, copy list into list1 and list2 with each current binding moved to the
 * front, and attach the two spinners. Each spinner moves the picked contact to index 0, and that
 * is the only drop-down row with the highlighted icon. The submit button calls addQuarNum, which
 * sends the two chosen user ids.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.dalberix.client.launcher.controller.data.SaveKey;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.ArrayList;
import java.util.List;

public class QuaryNumberActivity extends BaseActivity {
	private Spinner spinner;
	private Spinner spinner2;
	/**
	 * Raw contacts from loadData; list1 and list2 are separate copies of it that each spinner
	 * reorders on its own.
	 */
	private List<ContactsInfo> list;
	private List<ContactsInfo> list1;
	private List<ContactsInfo> list2;
	private List<SaveKey> listSaveKey;
	/**
	 * Current picks read by addQuarNum; each stays null until its spinner reports a selection, and
	 * after that it holds the contact at index 0 of its list.
	 */
	private ContactsInfo sonSelect;
	private ContactsInfo dauSelect;
	private SpinnerAdapter adapter;
	private DauSpinnerAdapter dauSpinnerAdapter;
	private String userId;
	private TextView sumbit;
	/**
	 * Contacts whose Account matches the first saved key's Son or Daughter, found in getBindQuar;
	 * null if none matches.
	 */
	private ContactsInfo bindSon;
	private ContactsInfo bindDau;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quarynumber);
		sumbit = (TextView) findViewById(R.id.tv_add_switch);
		spinner = (Spinner) findViewById(R.id.sp_son_quarynumber);
		spinner2 = (Spinner) findViewById(R.id.sp_dau_quarynumber);
		// getExtras() must not be null, so callers have to start this screen with the SlaveUserId
		// and Name extras.
		userId = getIntent().getExtras().getString("SlaveUserId");
		name = getIntent().getExtras().getString("Name");
		title = (TextView) findViewById(R.id.tv_title);
		sumbit.setOnClickListener(this);
		title.setText(name+"的快捷拨号");
		list = new ArrayList<ContactsInfo>();
		list1 = new ArrayList<ContactsInfo>();
		list2 = new ArrayList<ContactsInfo>();
		// The spinners get adapters only after both requests, in loadData and then getBindQuar,
		// succeed.
		loadData();

	}

	/**
	 * Second request of the load chain, run from loadData's success callback so list is already
	 * filled when the loop below reads it.
	 */
	private void getBindQuar() {

		HttpUtils.getInstance().getBindQuar(userId, new YFAjaxCallBack() {

			@Override
			public void onReceiveError(int errorCode, String msg) {
				showToast("获取绑定列表失败!");
				cancelProgressDialog();
			}

			@Override
			public void onReceiveData(String data, String msg) {
				showToast("获取成功!");
				listSaveKey = JsonUtils.parseList(data, SaveKey.class);
				if (listSaveKey.isEmpty()) { // no keys saved yet
					// The placeholder keeps get(0) below from throwing on an empty result; only
					// index 0 of the saved keys is ever read.
					listSaveKey.add(new SaveKey());
				}
				// If several contacts match the same account, the last one wins, since each match
				// overwrites the field.
				for (ContactsInfo contatsInfo : list) {
					if (contatsInfo.Account
							.equals(listSaveKey.get(0).Son)) {
						bindSon = contatsInfo;

					}
					if (contatsInfo.Account.equals(listSaveKey
							.get(0).Daughter)) {
						bindDau = contatsInfo;
					}
					list1.add(contatsInfo);
					list2.add(contatsInfo);
				}
				// Move the currently bound contacts to the top of their lists
				if (bindSon != null) {
					System.out.println(bindSon.Account);
					// Example: list1 [A, B, C] with bindSon C becomes [C, A, B], so the bound
					// contact is the first entry shown.
					list1.remove(bindSon);
					list1.add(0, bindSon);
				}
				if (bindDau != null) {
					System.out.println(bindDau.Account);
					list2.remove(bindDau);
					list2.add(0, bindDau);
				}
				adapter = new SpinnerAdapter();
				// The listener is attached before setAdapter, so any selection the spinner reports
				// once the adapter is set is already handled.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The chosen contact is moved to index 0 and shown there. The drop-down marks
						// only position 0 with the highlighted icon, so the chosen contact appears
						// highlighted. sonSelect is the value sent by addQuarNum.
						sonSelect = list1.get(position);
						list1.remove(position);
						list1.add(0, sonSelect);
						// Example: with [C, A, B], picking B at position 2 gives [B, C, A];
						// setSelection(0, false) then keeps B as the shown item without animating.
						spinner.setSelection(0, false);
						adapter.notifyDataSetChanged();
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
				spinner.setAdapter(adapter);
				dauSpinnerAdapter = new DauSpinnerAdapter(QuaryNumberActivity.this, list2);
				spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Same move-to-front rule as the son spinner, applied to list2 and the
						// daughter pick.
						dauSelect = list2.get(position);
						list2.remove(position);
						list2.add(0, dauSelect);
						spinner2.setSelection(0, false);
						dauSpinnerAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				spinner2.setAdapter(dauSpinnerAdapter);
				// The dialog opened in loadData is closed here or in either error callback, so
				// every path through the chain closes it.
				cancelProgressDialog();
			}
		});
	}

	private void loadData() {
		showProgressDialog("加载列表");
		HttpUtils.getInstance().getSlaveBindList(userId,
				new YFAjaxCallBack() {

					@Override
					public void onReceiveError(int errorCode, String msg) {
						showToast(msg);
						cancelProgressDialog();
					}

					@Override
					public void onReceiveData(String data, String msg) {
						list = JsonUtils.parseList(data, ContactsInfo.class);
						getBindQuar();
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_add_switch:
			addQuarNum();
			break;

		default:
			break;
		}

	}

	private void addQuarNum() {
		// Both picks are required; if either is still null, no request is sent and only a prompt
		// appears.
		if (sonSelect != null && dauSelect != null) {
			showProgressDialog("正在设置..");
			// Sends the target user id plus the UserId, not the Account, of each chosen contact.
			HttpUtils.getInstance().addQuarNum(userId, sonSelect.UserId,
					dauSelect.UserId, new YFAjaxCallBack() {
						@Override
						public void onReceiveData(String data, String msg) {
							cancelProgressDialog();

							showToast("键绑定成功！");

						}

						@Override
						public void onReceiveError(int errorCode, String msg) {
							cancelProgressDialog();
							showToast("绑定失败!");
						}
					});
		} else {
			showToast("请选择联系人!");
		}

	}

	/**
	 * Adapter for the son spinner that reads list1 directly; getItem and getItemId return null and
	 * 0, so lookups go through list1 instead, as the listener does.
	 */
	private class SpinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list1.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when given; name, phone and icon are all set again below,
			// so no stale content remains.
			if (convertView == null) {
				convertView = View.inflate(QuaryNumberActivity.this,
						R.layout.list_spinner_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			// Names are cut to 4 characters, so a 6-character nickname shows its first 4; an empty
			// or null one shows a fixed placeholder.
			if (TextUtils.isEmpty(list1.get(position).NickName)) {
				name.setText("姓名");
			} else if (list1.get(position).NickName.length() > 4) {
				String nickName = list1.get(position).NickName.substring(0, 4);
				name.setText(nickName);
			} else {
				name.setText(list1.get(position).NickName);
			}
			TextView phone = (TextView) convertView.findViewById(R.id.phone);
			phone.setText(list1.get(position).Account);
			// The closed spinner always shows the highlighted icon, since after a pick its shown
			// item is always index 0.
			convertView.findViewById(R.id.iv_status_quarynumber)
					.setBackgroundResource(R.drawable.quarynumber_h);
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(QuaryNumberActivity.this,
						R.layout.list_spinner_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView phone = (TextView) convertView.findViewById(R.id.phone);
			if (TextUtils.isEmpty(list1.get(position).NickName)) {
				name.setText("姓名");
			} else if (list1.get(position).NickName.length() > 4) {
				String nickName = list1.get(position).NickName.substring(0, 4);
				name.setText(nickName);
			} else {
				name.setText(list1.get(position).NickName);
			}
			phone.setText(list1.get(position).Account);

			// Only index 0, which is the current pick or the bound contact, gets the highlighted
			// icon in the open list.
			if (position == 0) {
				convertView.findViewById(R.id.iv_status_quarynumber)
						.setBackgroundResource(R.drawable.quarynumber_h);
			} else {
				convertView.findViewById(R.id.iv_status_quarynumber)
						.setBackgroundResource(R.drawable.quarynumber);
			}

			return convertView;
		}

	}
	/**
	 * Adapter for the daughter spinner; it is built with list2, and its rows read the list2 field
	 * directly, so the listener's in-place reorder shows after notifyDataSetChanged.
	 */
	private class DauSpinnerAdapter extends ListBaseAdapter<ContactsInfo>{

		public DauSpinnerAdapter(Context context, List<ContactsInfo> list) {
			super(context, list);
		}

		@Override
		public View initView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(QuaryNumberActivity.this,
						R.layout.list_spinner_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			if (TextUtils.isEmpty(list2.get(position).NickName)) {
				name.setText("姓名");
			} else if (list2.get(position).NickName.length() > 4) {
				String nickName = list2.get(position).NickName.substring(0, 4);
				name.setText(nickName);
			} else {
				name.setText(list2.get(position).NickName);
			}
			TextView phone = (TextView) convertView.findViewById(R.id.phone);
			phone.setText(list2.get(position).Account);
			convertView.findViewById(R.id.iv_status_quarynumber)
					.setBackgroundResource(R.drawable.quarynumber_h);
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(QuaryNumberActivity.this,
						R.layout.list_spinner_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			if (TextUtils.isEmpty(list2.get(position).NickName)) {
				name.setText("姓名");
			} else if (list2.get(position).NickName.length() > 4) {
				String nickName = list2.get(position).NickName.substring(0, 4);
				name.setText(nickName);
			} else {
				name.setText(list2.get(position).NickName);
			}
			
			TextView phone = (TextView) convertView.findViewById(R.id.phone);
			phone.setText(list2.get(position).Account);

			// As in SpinnerAdapter, only position 0 is highlighted in the open list.
			if (position == 0) {
				convertView.findViewById(R.id.iv_status_quarynumber)
						.setBackgroundResource(R.drawable.quarynumber_h);
			} else {
				convertView.findViewById(R.id.iv_status_quarynumber)
						.setBackgroundResource(R.drawable.quarynumber);
			}

			return convertView;
		}

	
	}
}
