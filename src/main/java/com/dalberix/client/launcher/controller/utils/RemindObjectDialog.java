/*
 * Multi-choice dialog over the contacts' NickName values. Each tick is mirrored into a checked
 * array, and confirm gathers the ticked contacts in list order. Cancelling by button or back key
 * passes an empty list instead. The callback runs once per confirm or cancel, and is skipped when
 * none is set.
 */
package com.dalberix.client.launcher.controller.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalberix.client.launcher.controller.data.ContactsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提醒对象: 按昵称勾选联系人, 确定后把勾选的交给 RemindObjectDialogcallback, 取消则交给它空列表。
 */
public class RemindObjectDialog {

	private Context mContext;
	private List<ContactsInfo> mContacts;
	private RemindObjectDialogcallback mCallback;

	public RemindObjectDialog(Context context, List<ContactsInfo> contacts) {
		mContext = context;
		mContacts = contacts;
	}

	public interface RemindObjectDialogcallback {
		void ascertainDo(List<ContactsInfo> returnContact);
	}

	public void setDialogCallback(RemindObjectDialogcallback callback) {
		mCallback = callback;
	}

	public void show() {
		String[] names = new String[mContacts.size()];
		// A new all-false array on each show, so the dialog always opens with nothing ticked.
		final boolean[] checked = new boolean[names.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = mContacts.get(i).NickName;
		}
		new AlertDialog.Builder(mContext)
				.setTitle("选择提醒对象")
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// This mirror is what confirm reads. Ticking 0 and 2 of three contacts
						// yields contacts 0 and 2.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<ContactsInfo> selected = new ArrayList<ContactsInfo>();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								// Selected contacts keep the order of mContacts.
								selected.add(mContacts.get(i));
							}
						}
						if (mCallback != null) {
							mCallback.ascertainDo(selected);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel() rather than dismiss(), so the cancel listener below runs and
						// reports an empty list.
						dialog.cancel();
					}
				})
				// 取消（按钮或返回键）: 不选任何人
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mCallback != null) {
							mCallback.ascertainDo(new ArrayList<ContactsInfo>());
						}
					}
				})
				.show();
	}
}
