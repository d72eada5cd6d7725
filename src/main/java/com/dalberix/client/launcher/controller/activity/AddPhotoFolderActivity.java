/*
 * Screen for naming a photo album; depending on the isEdit extra it either creates a new album or
 * renames an existing one. The send button trims the typed name, rejects an empty one, and calls
 * the matching HttpUtils request. Each callback closes the progress dialog and reports back to the
 * caller through a result code.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Folder;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class AddPhotoFolderActivity extends BaseActivity {

	private EditText name;
	private TextView send;
	private String id;
	private String folderName;
	/**是否编辑   在编辑相册时使用**/
	boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_folder);
		name = (EditText) findViewById(R.id.et_folder_name);
		send = (TextView) findViewById(R.id.tv_send);
		name.setOnClickListener(this);
		id = getIntent().getStringExtra("id");
		send.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_title);
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		// In edit mode the id and folderName extras give the album to rename and prefill the
		// field; in add mode the id extra is read but not sent.
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		if(isEdit){
			name.setText(getIntent().getStringExtra("folderName"));
			title.setText("修改相册名称");
		}else{
			title.setText("添加相册");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_send:
			folderName = name.getText().toString().trim();
			if (TextUtils.isEmpty(folderName)) {
				showToast("请输入相册的名称!");
				return;
			}
			if(!isEdit){
				AddGalleryCategory();
			}else{
				editName();
			}
			break;
		}
	}

	/**
	 * 修改相册名称
	 */
	private void editName() {
		showProgressDialog("正在修改...");
		AjaxCallBack<String> callBack = new YFAjaxCallBack() {
			@Override
			public void onReceiveData(String data, String msg) {
				cancelProgressDialog();
				showToast("修改成功!!");
				Intent intent = new Intent();
				// Result code 500 signals a rename; on error the screen stays open so the name can
				// be sent again.
				setResult(500, intent);
				finish();
				
			}

			@Override
			public void onReceiveError(int errorCode, String msg) {
				cancelProgressDialog();
				showToast(msg);
			}
		};
		HttpUtils.getInstance().editName(id, folderName, callBack);
	}

	/**
	 * 添加相册
	 */
	private void AddGalleryCategory() {
		showProgressDialog("正在添加文件夹。。。。。。。");
		AjaxCallBack<String> callBack = new YFAjaxCallBack() {

			@Override
			public void onReceiveData(String data, String msg) {
				Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT)
						.show();
				List<Folder> listFolde = JsonUtils
						.parseList(data, Folder.class);
				// Only the first parsed folder is kept. It is stored in the shared
				// MyApplication.selectedFolder with its Name set to the typed name, then returned
				// to the caller with result 88 and a name extra.
				MyApplication.selectedFolder = listFolde.get(0);
				MyApplication.selectedFolder.Name = folderName;
				Intent intent = new Intent();
				intent.putExtra("name", folderName);
				setResult(88, intent);
				cancelProgressDialog();
				finish();
			}

			@Override
			public void onReceiveError(int errorCode, String msg) {
				Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_SHORT)
						.show();
				cancelProgressDialog();
				// On failure the screen closes without calling setResult, so the caller gets no 88
				// result.
				finish();
			}
		};

		HttpUtils.getInstance().addGalleryCategory(folderName,callBack);
	}

}
