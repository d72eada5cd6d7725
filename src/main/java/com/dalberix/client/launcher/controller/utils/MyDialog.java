/*
 * Shows a list dialog of preset reminder texts. Tapping one closes the list and passes that string
 * to the callback from setDialogCallback. With no callback set, the tap only closes the dialog.
 */
package com.dalberix.client.launcher.controller.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalberix.client.launcher.controller.R;

/**
 * 常用提醒内容的选择框(R.array.remind_texts), 选中一条交给 Dialogcallback。
 */
public class MyDialog {

	private Context mContext;
	private Dialogcallback mCallback;

	public MyDialog(Context context) {
		mContext = context;
	}

	public interface Dialogcallback {
		void dialogdo(String string);
	}

	public void setDialogCallback(Dialogcallback callback) {
		mCallback = callback;
	}

	public void show() {
		// Reloaded on every show. It is final so the click handler can index it with which, the
		// tapped row: tapping row 2 passes texts[2].
		final String[] texts = mContext.getResources().getStringArray(R.array.remind_texts);
		new AlertDialog.Builder(mContext)
				.setTitle("常用提醒")
				.setItems(texts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mCallback != null) {
							mCallback.dialogdo(texts[which]);
						}
					}
				})
				.show();
	}
}
