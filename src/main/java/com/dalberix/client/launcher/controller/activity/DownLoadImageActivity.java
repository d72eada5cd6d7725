/*
 * In onCreate, a recursive scan on the main thread collects images from two external folders. They
 * are bucketed by their yyyy-MM-dd modification day, with days ordered newest first. The adapter
 * gets the flat path list, the per-day map and the ordered day keys. Each picked file is uploaded
 * in two steps: the file itself, then adding the upload's reply to the selected folder. A shared
 * counter closes the screen once every pick has ended, whether it succeeded or failed.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.adapter.UploadImageAdapter;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.PathBean;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机相册选图片上传到 MyApplication.selectedFolder。
 * Shows the pictures under DCIM and Pictures grouped by day, newest first; a tap ticks a picture
 * into MyApplication.selectBits (UploadImageAdapter does that). Confirm uploads every ticked
 * file, then finishes with result 200 and an Intent. Opened with extra "isAddFolder" (album tab,
 * after a new folder), any close returns 200 too, so the album tab reloads and shows the new folder.
 */
public class DownLoadImageActivity extends BaseActivity {

	private StickyGridHeadersGridView gridView;
	/**
	 * Paths in the same order as dates, so each day's run of entries lines up with its header.
	 */
	private List<String> allPaths = new ArrayList<String>();
	/**
	 * Day key to the paths modified that day.
	 */
	private Map<String, ArrayList<String>> paths = new HashMap<String, ArrayList<String>>();
	private List<String> dates = new ArrayList<String>();
	private List<File> files = new ArrayList<File>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/** 已处理(成功或失败)的文件数 */
	private int done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_load_image);
		title.setText("选择图片");
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		gridView = (StickyGridHeadersGridView) findViewById(R.id.grid);
		// selectBits is static, so picks left from an earlier visit are cleared here.
		MyApplication.selectBits.clear();
		if (getIntent().getBooleanExtra("isAddFolder", false))
			setResult(200, new Intent());
		loadImages();
	}

	/** 扫描 DCIM 和 Pictures 下的图片, 按修改日期分组 */
	private void loadImages() {
		File root = Environment.getExternalStorageDirectory();
		findImages(new File(root, "DCIM"));
		findImages(new File(root, "Pictures"));
		List<PathBean> beans = new ArrayList<PathBean>();
		for (File file : files) {
			Date date = new Date(file.lastModified());
			String dateFormat = sdf.format(date);
			ArrayList<String> list = paths.get(dateFormat);
			if (list == null) {
				list = new ArrayList<String>();
				paths.put(dateFormat, list);
				// A PathBean is created only for the first file of each day, so each day key
				// appears once in dates. The bean's date is that file's timestamp.
				beans.add(new PathBean(date, dateFormat));
			}
			list.add(file.getAbsolutePath());
		}
		// 日期从新到旧
		Collections.sort(beans);
		// Reversing the sorted beans turns PathBean's natural order around.
		Collections.reverse(beans);
		for (PathBean bean : beans) {
			dates.add(bean.dateFormat);
			allPaths.addAll(paths.get(bean.dateFormat));
		}
		gridView.setAdapter(new UploadImageAdapter(this, allPaths, paths, dates));
	}

	private void findImages(File dir) {
		// listFiles gives null for a missing or unreadable folder, which quietly ends that branch.
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (File file : list) {
			// Lower-casing makes the extension test case-insensitive, so IMG_1.JPG counts; other
			// formats are left out.
			String name = file.getName().toLowerCase();
			if (file.isDirectory())
				findImages(file);
			else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
				files.add(file);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_confirm) {
			if (MyApplication.selectBits.size() == 0) {
				showToast("请选择要上传的图片");
				return;
			}
			showProgressDialog("正在上传...");
			// Reset so that a second confirm counts from zero.
			done = 0;
			// Iterates over a copy, so changes to selectBits while uploads run, such as the clear
			// in oneDone, cannot disturb the loop.
			for (String path : new ArrayList<String>(MyApplication.selectBits))
				upLoadImage(path);
		}
	}

	/** 先上传文件, 再把返回的地址存进当前相册 */
	private void upLoadImage(final String path) {
		HttpUtils.getInstance().upLoadImage(path, new YFAjaxCallBack() {

			@Override
			public void onReceiveData(String data, String msg) {
				// The reply of the file upload is passed on, with the file's name, to add it under
				// the selected folder's CategoryId.
				HttpUtils.getInstance().upLoadImageByUrl(MyApplication.selectedFolder.CategoryId,
						new File(path).getName(), data, new YFAjaxCallBack() {

							@Override
							public void onReceiveData(String data, String msg) {
								oneDone();
							}

							@Override
							public void onReceiveError(int code, String msg) {
								showToast(msg);
								oneDone();
							}
						});
			}

			@Override
			public void onReceiveError(int code, String msg) {
				showToast(msg);
				oneDone();
			}
		});
	}

	private void oneDone() {
		// Every path reaches oneDone exactly once, on success or on either failure. With 3 picks,
		// the third call makes done 3, which is not below 3, so the screen closes. The set size
		// stays the same until the clear below.
		if (++done < MyApplication.selectBits.size())
			return;
		cancelProgressDialog();
		MyApplication.selectBits.clear();
		setResult(200, new Intent());
		finish();
	}
}
