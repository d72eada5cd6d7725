/*
 * Displays the files of one gallery folder, fetched from the server and grouped under date headers
 * in a sticky-header grid, and lets the user add, delete or move them. The folder comes from
 * MyApplication.selectedFolder when the screen opens; loadData rebuilds allPaths, datepaths and
 * dates on every call and hands them to a new FolderDetilAdapter. An edit mode, entered with the
 * edit button and left with cancel or after deletion, shows the operation bar and select-all,
 * while the selection lives in the adapter and is read back into selectedImg before deleting or
 * moving. Adding runs a camera capture through ImageTools and a two-step upload, or opens another
 * screen whose result triggers a reload.
 */
package com.dalberix.client.launcher.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.adapter.FolderDetilAdapter;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Folder;
import com.dalberix.client.launcher.controller.utils.ImageTools;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class FolderDetilActivity extends BaseActivity {
	private StickyGridHeadersGridView gridView;
	private TextView title;
	private List<Folder> allPaths;
	private Map<String, ArrayList<Folder>> datepaths;
	private List<String> dates;
	private FolderDetilAdapter uploadImageAdapter;
	private TextView cancel;
	private ImageView add_folder;
	private TextView edit_photo;
	private TextView selectAll;
	private boolean isAllSelected;
	private List<Folder> selectedImg;
	private List<Folder> folderList;
	private List<Folder> folderList2;
	private LinearLayout move;
	private LinearLayout opration;
	private MyAdapter adapter;
	private Folder selectFolder;
	private TextView bg_title;
	private LinearLayout delete;
	private TextView bg_cancel;
	private FrameLayout moveBg;
	private ListView folderListView;
	private LinearLayout openCamer;
	private LinearLayout openGralley;
	/**
	 * File name the camera bitmap is saved under; the upload then sends "/sdcard/" followed by
	 * this name.
	 */
	private String path = "upload.jpg";
	ImageTools imageTools;
	private ImageTools.OnBitmapCreateListener createListener;
	/**
	 * Index of the next selected file to delete in the deleteImg chain; it is back to zero after
	 * the chain finishes or fails.
	 */
	private int n = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_detil);
		findViewById(R.id.iv_back).setOnClickListener(this);
		gridView = (StickyGridHeadersGridView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.tv_title);
		// Read once here; loadData, uploads and the move overlay all use this cached folder, while
		// the move after AddPhotoFolderActivity reads MyApplication.selectedFolder again.
		selectFolder = MyApplication.selectedFolder;
		if (selectFolder != null)
			title.setText(selectFolder.Name);
		bg_title = (TextView) findViewById(R.id.tv_title_bg);
		bg_cancel = (TextView) findViewById(R.id.cancel_bg);
		bg_cancel.setOnClickListener(this);
		selectedImg = new ArrayList<Folder>();
		move = (LinearLayout) findViewById(R.id.ll_move);
		move.setOnClickListener(this);
		moveBg = (FrameLayout) findViewById(R.id.bg);
		moveBg.setOnClickListener(this);
		folderListView = (ListView) findViewById(R.id.folder_list);
		add_folder = (ImageView) findViewById(R.id.add_folder);
		add_folder.setOnClickListener(this);
		opration = (LinearLayout) findViewById(R.id.ll_operate);
		edit_photo = (TextView) getActivity().findViewById(R.id.edit_gallery);
		edit_photo.setVisibility(View.VISIBLE);
		edit_photo.setOnClickListener(this);
		cancel = (TextView) getActivity().findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		selectAll = (TextView) getActivity().findViewById(R.id.select_all);
		selectAll.setOnClickListener(this);
		delete = (LinearLayout) findViewById(R.id.ll_delete);
		delete.setOnClickListener(this);
		openCamer = (LinearLayout) findViewById(R.id.ll_open_camer);
		openGralley = (LinearLayout) findViewById(R.id.ll_open_gralley);
		openCamer.setOnClickListener(this);
		openGralley.setOnClickListener(this);
		imageTools = new ImageTools(this);
		imageTools.setShouldClip(false);
		// Receives the bitmap ImageTools produces from the camera result, saves it under path and
		// starts the upload of that file.
		createListener = new ImageTools.OnBitmapCreateListener() {
			@Override
			public void onBitmapCreate(Bitmap bitmap, String fileName) {
				System.out.println(fileName);
				imageTools.saveBitmap2file(bitmap, path);
				upLoadImage("/sdcard/" + path);
			}
		};
		loadData();
	}

	/**
	 * First upload step: sends the saved file, then passes the server's reply data to
	 * upLoadImageByUrl, which attaches it to the current folder.
	 */
	private void upLoadImage(String url) {
		showProgressDialog("正在上传...");
		HttpUtils.getInstance().upLoadImage(url, new YFAjaxCallBack() {

			@Override
			public void onReceiveError(int errorCode, String msg) {
				cancelProgressDialog();
				showToast("上传失败!");
			}

			@Override
			public void onReceiveData(String data, String msg) {
				// The dialog is closed here and the second request runs without one; its callbacks
				// close it again.
				cancelProgressDialog();
				upLoadImageByUrl(data);
			}
		});
	}

	/**
	 * Second step: links the uploaded data to this folder by CategoryId and Name, and on success
	 * reloads the grid so the new file shows.
	 */
	private void upLoadImageByUrl(String data) {
		HttpUtils.getInstance().upLoadImageByUrl(selectFolder.CategoryId,
				selectFolder.Name, data, new YFAjaxCallBack() {

					@Override
					public void onReceiveError(int errorCode, String msg) {
						cancelProgressDialog();
						showToast(msg);
					}

					@Override
					public void onReceiveData(String data, String msg) {
						cancelProgressDialog();
						showToast("添加文件成功");
						loadData();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares resultCode, so any child screen returning 200 causes a reload, whatever request
		// started it.
		if (resultCode == 200)
			loadData();
		// A result of 88 with data moves the current selection to the folder then stored in
		// MyApplication.selectedFolder, not to selectFolder.
		if (data != null && resultCode == 88) {
			String id = MyApplication.selectedFolder.CategoryId;
			moveFileToFolder(id);
		}
		// Passed on for every result, together with createListener, whatever the checks above
		// decided.
		imageTools.onActivityResult(requestCode, resultCode, data, createListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void loadData() {
		// New collections on every call, so reloading after an upload, delete or gallery import
		// does not duplicate entries.
		allPaths = new ArrayList<Folder>();
		datepaths = new HashMap<String, ArrayList<Folder>>();
		dates = new ArrayList<String>();
		showProgressDialog("正在加载数据....");
		HttpUtils.getInstance().getGalleryFileList(selectFolder.CategoryId, new YFAjaxCallBack() {

			@Override
			public void onReceiveError(int errorCode, String msg) {
				showToast(msg);
				cancelProgressDialog();
			}

			@Override
			public void onReceiveData(String data, String msg) {
				folderList = JsonUtils.parseList(data, Folder.class);
				// Reversed before grouping, so dates and each date's list follow the reversed
				// server order.
				Collections.reverse(folderList);
				for (Folder folder : folderList) {
					allPaths.add(folder);
					// The grouping key is the first 11 characters of AddTime, which must be at
					// least that long; files whose prefixes match share one header, and dates
					// records each key once in first-seen order.
					String dateformat = folder.AddTime.substring(0, 11);
					ArrayList<Folder> paths = datepaths.get(dateformat);
					if (paths == null) {
						paths = new ArrayList<Folder>();
						datepaths.put(dateformat, paths);
					}
					paths.add(folder);
					if (!dates.contains(dateformat))
						dates.add(dateformat);
				}
				// The adapter receives isAllSelected at creation and is replaced by a new one on
				// every load.
				uploadImageAdapter = new FolderDetilAdapter(FolderDetilActivity.this, allPaths, datepaths, dates,
						isAllSelected);
				gridView.setAdapter(uploadImageAdapter);
				cancelProgressDialog();
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Leaves edit mode: hides the operation bar, restores back and edit, clears selectedImg
		// and hands it to the adapter as the selection.
		case R.id.cancel:
			edit_photo.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.GONE);
			selectAll.setVisibility(View.GONE);
			findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
			selectedImg.clear();
			uploadImageAdapter.setSelectedImg(selectedImg);
			isAllSelected = false;
			uploadImageAdapter.notifyDataSetChanged();
			opration.setVisibility(View.GONE);
			break;
		case R.id.cancel_bg:
			moveBg.setVisibility(View.GONE);
			break;
		case R.id.add_folder:
			Intent intent = new Intent(this, AddPhotoFolderActivity.class);
			// Request 88; the move in onActivityResult runs only when the result is also 88 and
			// carries data.
			startActivityForResult(intent, 88);
			break;
		case R.id.ll_open_camer:
			imageTools.openCamara();
			break;
		case R.id.ll_open_gralley:
			startActivityForResult(new Intent(this, DownLoadImageActivity.class), 200);
			break;

		case R.id.ll_delete:
			// The adapter owns the selection, so it is fetched fresh before checking for an empty
			// one.
			selectedImg = uploadImageAdapter.getSelectedImg();
			if (selectedImg.size() == 0) {
				showToast("请选择要删除的相片");
			} else {
				showDeleteDialog();
			}
			break;
		case R.id.ll_move:
			selectedImg = uploadImageAdapter.getSelectedImg();
			if (selectedImg.size() == 0) {
				showToast("请选择文件!!");
				break;
			}
			// The button toggles the folder overlay; the folder list is fetched once and kept in
			// folderList2 for later openings.
			if (moveBg.getVisibility() == View.GONE) {
				moveBg.setVisibility(View.VISIBLE);
				if (folderList2 == null) {
					getFolderList();
				} else {
					adapter = new MyAdapter(getActivity(), folderList2);
					folderListView.setAdapter(adapter);
				}
				bg_title.setText(selectFolder.Name);
			} else {
				moveBg.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.select_all:
			if (!isAllSelected) {
				isAllSelected = true;
				// Copies folderList, so the adapter's selection is a separate list from the loaded
				// files.
				List<Folder> temp = new ArrayList<Folder>();
				temp.addAll(folderList);
				uploadImageAdapter.setSelectedImg(temp);
				uploadImageAdapter.notifyDataSetChanged();
				selectAll.setText("全不选");
			} else {
				isAllSelected = false;
				selectedImg.clear();
				uploadImageAdapter.setSelectedImg(selectedImg);
				uploadImageAdapter.notifyDataSetChanged();
				selectAll.setText("全选");
			}
			break;
		case R.id.edit_gallery:
			edit_photo.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			selectAll.setVisibility(View.VISIBLE);
			findViewById(R.id.iv_back).setVisibility(View.GONE);
			opration.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Confirmation dialog built from a custom layout; only its confirm button starts deletion,
	 * while cancel just dismisses with a toast.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		final View v = View.inflate(getActivity(), R.layout.layout_dialog4, null);
		mBuilder.setView(v);
		final Dialog d = mBuilder.create();
		((TextView) v.findViewById(R.id.title)).setText("是否确定删除?");
		d.show();
		v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showToast("取消删除");
				d.dismiss();
			}
		});
		v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteImg();
				d.dismiss();
			}
		});
	}

	private void getFolderList() {
		showProgressDialog("正在获取文件夹信息。。。。。");
		HttpUtils.getInstance().getGalleryCategoryList(new YFAjaxCallBack() {

			@Override
			public void onReceiveData(String data, String msg) {
				// Both callbacks here check getActivity() before touching views.
				if (getActivity() != null) {
					folderList2 = JsonUtils.parseList(data, Folder.class);
					Log.i("size", folderList2.size() + "");
					Folder removeFolder = null;
					// Drops the current folder from the choices, so files are not offered a move
					// into the folder they are in; if several entries share its CategoryId, the
					// last match is the one removed.
					for (int i = 0; i < folderList2.size(); i++) {
						if (folderList2.get(i).CategoryId.equals(selectFolder.CategoryId))
							removeFolder = folderList2.get(i);
					}
					Log.i("selectFolder", removeFolder.Name);
					folderList2.remove(removeFolder);
					Log.i("size", folderList2.size() + "");
					adapter = new MyAdapter(getActivity(), folderList2);
					folderListView.setAdapter(adapter);
					cancelProgressDialog();
				}
			}

			@Override
			public void onReceiveError(int errorCode, String msg) {
				if (getActivity() != null) {
					showToast(msg);
					cancelProgressDialog();
				}
			}
		});
	}

	/**
	 * Deletes the selection one request at a time, with n as the index of the next file. Each
	 * success increments n and calls this again. When n reaches the size, the screen leaves edit
	 * mode, reloads and resets n. On failure the chain stops, the files deleted so far leave the
	 * selection and n is reset, so the next deletion starts at the first file left.
	 */
	private void deleteImg() {
		if (n >= selectedImg.size()) {
			// Drops the deleted files from folderList before the reload replaces it.
			folderList.removeAll(selectedImg);
			cancelProgressDialog();
			edit_photo.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.GONE);
			selectAll.setVisibility(View.GONE);
			findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
			opration.setVisibility(View.GONE);
			loadData();
			n = 0;
		} else {
			showProgressDialog("正在删除....");
			HttpUtils.getInstance().deleteImg(selectedImg.get(n).FileId, new YFAjaxCallBack() {

				@Override
				public void onReceiveData(String data, String msg) {
					showToast("删除成功");
					cancelProgressDialog();
					n++;
					deleteImg();
				}

				@Override
				public void onReceiveError(int errorCode, String msg) {
					showToast("删除失败");
					cancelProgressDialog();
					// Removes the entries already deleted: with five selected and a failure at n =
					// 2, entries 0 and 1 leave and three remain for a retry.
					selectedImg.subList(0, n).clear();
					n = 0;
				}
			});
		}
	}

	private void moveFileToFolder(String id) {
		// Joins the FileIds with commas and strips the trailing one, so ids 7 and 9 give "7,9".
		StringBuffer buffer = new StringBuffer();
		for (Folder folder : selectedImg) {
			buffer.append(folder.FileId);
			buffer.append(",");
		}
		showProgressDialog("正在移动文件....");
		HttpUtils.getInstance().moveFileToFolder(buffer.substring(0, buffer.length() - 1), id,
				new YFAjaxCallBack() {

					@Override
					public void onReceiveData(String data, String msg) {
						showToast("移动成功!");
						cancelProgressDialog();
						// On success this screen restarts itself and finishes, so the grid comes
						// back for whatever MyApplication.selectedFolder holds then.
						startActivity(new Intent(getActivity(), FolderDetilActivity.class));
						finish();
					}

					@Override
					public void onReceiveError(int errorCode, String msg) {
						showToast(msg);
						cancelProgressDialog();
					}
				});

	}

	/**
	 * Rows of the move overlay: each shows a folder's name, file count and first file's thumbnail,
	 * and tapping a row moves the selection there.
	 */
	private class MyAdapter extends ListBaseAdapter<Folder> {
		private List<Folder> list;

		public MyAdapter(Context context, List<Folder> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View initView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.list_gallery_folder_item2, null);
			}
			ImageView folderIcon = ViewHolder.get(convertView, R.id.iv_folder);
			ImageView selectedIcon = ViewHolder.get(convertView, R.id.iv_selected);
			ImageView grayBg = ViewHolder.get(convertView, R.id.gray_bg);
			TextView tv_folderName = ViewHolder.get(convertView, R.id.tv_folder_name);
			TextView folder_count = ViewHolder.get(convertView, R.id.folder_count);
			folder_count.setText(list.get(position).FileTotal + "张");
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default1).showImageForEmptyUri(R.drawable.adddone)
					.showImageOnFail(R.drawable.default1).cacheInMemory(true).build();

			// The thumbnail URL is a fixed host prefix followed by FirstFile; default1 shows while
			// loading or on failure, and adddone for an empty URI.
			ImageLoader.getInstance()
					.displayImage("http://album.example" + list.get(position).FirstFile, folderIcon, options);
			tv_folderName.setText(list.get(position).Name);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is final and captured on each bind, so a recycled view's listener
					// uses the row it was last bound to.
					moveFileToFolder(list.get(position).CategoryId);
				}
			});
			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
