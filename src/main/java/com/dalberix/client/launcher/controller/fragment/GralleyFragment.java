/*
 * Shows the user's gallery folders, fetched from a remote service, and lets the user open, add,
 * edit or delete them. onCreateView binds views from both the fragment's own layout and the host
 * activity's toolbar. onResume resets the selection and calls loadData, which posts a request and
 * installs a fresh adapter when the response arrives. The selection is held in selectFolders,
 * which is shared by the row handlers, the select-all toggle and the sequential delete chain. Edit
 * mode exists only as the visibility of lloperate, and openEditMode and cancelEditMode switch the
 * toolbar controls as a group.
 */
package com.dalberix.client.launcher.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.activity.AddPhotoFolderActivity;
import com.dalberix.client.launcher.controller.activity.BaseActivity;
import com.dalberix.client.launcher.controller.activity.DownLoadImageActivity;
import com.dalberix.client.launcher.controller.activity.FolderDetilActivity;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Constants;
import com.dalberix.client.launcher.controller.data.Folder;
import com.dalberix.client.launcher.controller.utils.FileSortUtils;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.dalberix.client.launcher.controller.utils.MyAjaxParams;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GralleyFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,Constants{
	private BaseActivity ctx;
	private List<Folder> listFoler;
	private ListView listGralley;
	private MyAdapter adapter;
	private boolean isAddFolder;
	private String folderName;
	private ImageView btnAdd;
	private LinearLayout lldelet;

	private TextView cancel;
	private TextView selectAll;
	/**
	 * True after select-all has copied every loaded folder into selectFolders; cancelEditMode and
	 * onResume set it back to false.
	 */
	private boolean isAllSelected;
	/**
	 * Folders picked in edit mode. A row shows its grey overlay only if its folder is in this
	 * list. Editing always uses the first entry, and deletion removes entries as each request
	 * succeeds.
	 */
	private  List<Folder> selectFolders;
	private LinearLayout lledit;
	private TextView editGallery;
	/**
	 * Its visibility is the edit-mode flag. Row click and long-click handlers read it at the
	 * moment of the tap.
	 */
	private LinearLayout lloperate;
	private List<Folder> listFoler2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ctx = ((BaseActivity) getActivity());
		// btnAdd, cancel, selectAll and editGallery are looked up in the host activity, not in the
		// inflated view, so the activity layout must contain these ids or the setOnClickListener
		// calls below fail.
		btnAdd = (ImageView) getActivity().findViewById(R.id.iv_add_gallery);		
		View view = inflater.inflate(R.layout.fragment_gallery2, null);
		listGralley = (ListView) view.findViewById(R.id.list);
		lloperate = (LinearLayout) view.findViewById(R.id.ll_operate);
		lldelet = (LinearLayout) view.findViewById(R.id.ll_delete);
		cancel = (TextView) getActivity().findViewById(R.id.cancel);
		selectAll = (TextView) getActivity().findViewById(R.id.select_all);
		selectFolders = new ArrayList<Folder>();
		lledit = (LinearLayout) view.findViewById(R.id.ll_edit);
		// Every one of these clicks goes to this fragment's onClick, which dispatches on the view
		// id.
		lldelet.setOnClickListener(this);
		lledit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		editGallery = (TextView) getActivity().findViewById(R.id.edit_gallery);
		editGallery.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		return view;
	}

	private void loadData() {
		// listFoler is replaced by an empty list before the request goes out, so select-all
		// pressed while loading selects nothing.
		listFoler = new ArrayList<Folder>();
		listGralley.setOnItemClickListener(this);
		showProgressDialog("正在获取文件夹信息。。。。。");
		JSONObject object = new JSONObject();
		
		// The request sends an empty JSON object, and the server operation is named by
		// "GetGalleryCategoryList".
		MyAjaxParams params = new MyAjaxParams("GetGalleryCategoryList",object.toString());
		MyApplication.httpUtils.post(
				"http://api.photoapp.example/v1/common/ComServer", params,
				new YFAjaxCallBack() {
					@Override
					public void onReceiveData(String data, String msg) {

						// The response can arrive after the fragment has detached. In that case no
						// UI work is done, and the progress dialog is not cancelled here.
						if (getActivity() != null) {
							listFoler = JsonUtils.parseList(data, Folder.class);
							// A new adapter is built on every load, so every row rebinds from the
							// current selectFolders.
							adapter = new MyAdapter(getActivity(), listFoler);
							listGralley.setAdapter(adapter);
							cancelProgressDialog();
						}
					}

					@Override
					public void onReceiveError(int errorCode, String msg) {
						if (getActivity() != null) {
							// On error the previous adapter and list stay on screen.
							showToast(msg);
							cancelProgressDialog();
						}
					}

				});
	}

	/**
	 * Row click and long-click listeners are created on every bind. Each captures that row's
	 * position and its overlay views.
	 */
	private class MyAdapter extends ListBaseAdapter<Folder> {
		private List<Folder> list;
		public MyAdapter(Context context, List<Folder> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View initView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(getActivity(), R.layout.list_gallery_folder_item,null);
			ImageView folderIcon = ViewHolder.get(convertView, R.id.iv_folder);
			final ImageView selected = ViewHolder.get(convertView, R.id.iv_selected);

			final ImageView bg = ViewHolder.get(convertView, R.id.gray_bg);
			TextView tv_folderName = ViewHolder.get(convertView,R.id.tv_folder_name);
			TextView folder_count = ViewHolder.get(convertView,R.id.folder_count);
			folder_count.setText(list.get(position).FileTotal+"张");
			if (isAllSelected) {				
				bg.setVisibility(View.VISIBLE);
				selected.setVisibility(View.VISIBLE);
			} else {
				bg.setVisibility(View.GONE);
				selected.setVisibility(View.GONE);
			}
			// This check runs after the isAllSelected branch and sets the same two views, so
			// membership in selectFolders decides the final overlay state.
			if(selectFolders.contains(list.get(position))){
				bg.setVisibility(View.VISIBLE);
				selected.setVisibility(View.VISIBLE);
			}else{
				bg.setVisibility(View.GONE);
				selected.setVisibility(View.GONE);
			}
			
			//显示图片的配置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default1)
					.showImageForEmptyUri(R.drawable.adddone)
					.showImageOnFail(R.drawable.adddone)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			// FirstFile is turned into a thumbnail path by FileSortUtils and appended to the album
			// host. Empty or failed loads fall back to the adddone drawable.
			String path = list.get(position).FirstFile;
			String toScalePath = FileSortUtils.pasePathToScalePath(path);
			ImageLoader.getInstance().displayImage("http://album.photoapp.example"+toScalePath, folderIcon,options);
			tv_folderName.setText(list.get(position).Name);

			// Edit is offered only for zero or one selected folder, because it acts on
			// selectFolders.get(0). For example, two selections hide it.
			if(selectFolders.size()<=1){
				lledit.setVisibility(View.VISIBLE);
				
			}else{
				lledit.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lloperate.getVisibility() == View.VISIBLE) {
						// In edit mode the overlay's visibility serves as the row's selection
						// state, so a tap toggles both the view and the list.
						if(bg.getVisibility()==View.VISIBLE){
							selectFolders.remove(list.get(position));
							// Going from two selections down to one brings the edit button back.
							// Going from one to zero leaves it visible.
							if(selectFolders.size()==1){
								lledit.setVisibility(View.VISIBLE);
							}
							bg.setVisibility(View.GONE);
							selected.setVisibility(View.GONE);							
						}else{
							selectFolders.add(list.get(position));
							if(selectFolders.size()<=1){
								lledit.setVisibility(View.VISIBLE);
							}else{
								lledit.setVisibility(View.GONE);
							}							
							bg.setVisibility(View.VISIBLE);
							selected.setVisibility(View.VISIBLE);
						}
					} else {
						// Outside edit mode the folder is handed to FolderDetilActivity through
						// the shared MyApplication.selectedFolder. Request code 400 makes
						// onActivityResult reload when result data comes back.
						MyApplication.selectedFolder = list.get(position);
						startActivityForResult(new Intent(getActivity(),FolderDetilActivity.class), 400);
					}
				}

			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// In edit mode a long press leaves edit mode and drops the whole selection.
					// Otherwise it selects this row and then enters edit mode. Returning true
					// consumes the press.
					if (lloperate.getVisibility() == View.VISIBLE) {
						cancelEditMode();
					} else {
						selectFolders.add(list.get(position));
						bg.setVisibility(View.VISIBLE);
						selected.setVisibility(View.VISIBLE);
						openEditMode();
					}
					return true;
				}
			});
			return convertView;
		}

	}

	@SuppressLint("NewApi")
	private void showDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		View v = View.inflate(getActivity(), R.layout.layout_dialog, null);
		mBuilder.setView(v);
		final Dialog d = mBuilder.create();
		d.show();
		v.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Toast.makeText(getActivity(), "取消添加", Toast.LENGTH_SHORT).show();
						d.dismiss();
						loadData();
					}
				});
		v.findViewById(R.id.tv_confirm).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						isAddFolder = true;
						startActivityForResult(
								new Intent(getActivity(),
										DownLoadImageActivity.class).putExtra(
										"isAddFolder", true), 400);
						d.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_delete) {
			// Delete and edit both refuse to act with an empty selection and show a toast instead.
			if(selectFolders.size() == 0){
				showToast("请选择相册!");
			}else{
				showDeleteDialog();
			}
		} else if (v.getId() == R.id.ll_edit) {
			if(selectFolders.size() == 0){
				showToast("请选择相册!!");
			}else{
				// Edits the first selected folder, passing its CategoryId and Name.
				// onActivityResult reloads when the returned result code is 500.
				startActivityForResult(new Intent(getActivity(), AddPhotoFolderActivity.class).putExtra("isEdit", true).putExtra("id", selectFolders.get(0).CategoryId).putExtra("folderName", selectFolders.get(0).Name),500);
			}			
		}else if (v.getId() == R.id.iv_add_gallery) {
			// Request code 88. onActivityResult reacts to result code 88 with a name extra by
			// opening the confirmation dialog.
			startActivityForResult(new Intent(getActivity(),
					AddPhotoFolderActivity.class).putExtra("isEdit", false),
					88);
		} else if (v.getId() == R.id.edit_gallery) {
			openEditMode();
		} else if (v.getId() == R.id.cancel) {
			cancelEditMode();
		}else if(v.getId() == R.id.select_all){			
			if (!isAllSelected) {
				selectFolders.clear();
				// Copies the folders currently loaded. notifyDataSetChanged then rebinds every row
				// so each shows the overlay.
				selectFolders.addAll(listFoler);
				isAllSelected = true;
				adapter.notifyDataSetChanged();
				selectAll.setText("全不选");
			} else {
				// Unselect-all empties the list, and the rebind hides every overlay.
				selectFolders.clear();
				isAllSelected = false;
				adapter.notifyDataSetChanged();
				selectAll.setText("全选");
			}
		}
	}

	private void showDeleteDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		View v = View.inflate(getActivity(), R.layout.layout_dialog4, null);
		mBuilder.setView(v);
		final Dialog d = mBuilder.create();
		((TextView)v.findViewById(R.id.title)).setText("是否确定删除?");
		d.show();
		v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();				
					}
				});
		v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {												
						// The dialog closes before the deletion chain begins, and the chain runs
						// through asynchronous callbacks.
						d.dismiss();	
						delGalleryCategory();						
					}					
				});
	}
	/**
	 * Index of the folder to delete next. It is never advanced, so it stays 0 and the chain always
	 * deletes the head of selectFolders.
	 */
	int n =0;
	private void delGalleryCategory() {
		// Each success removes the head and recurses until the list is empty. For example, three
		// selected folders make three requests one after another, then size 0 triggers a reload.
		if(n>=selectFolders.size()){
			cancelProgressDialog();
			loadData();
		}else{
			JSONObject object = new JSONObject();
			try {
				System.out.println(selectFolders.size());
				// If put throws, the catch only logs it and the request is still sent.
				object.put("i_id", selectFolders.get(n).CategoryId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyAjaxParams params = new MyAjaxParams("DelGalleryCategory",object.toString());
			MyApplication.httpUtils.post(
					"http://api.photoapp.example/v1/common/ComServer", params,
					new YFAjaxCallBack() {


						@Override
						public void onReceiveError(int errorCode, String msg) {
							if (getActivity() != null) {
								showToast("删除失败");
							}
						}

						@Override
						public void onReceiveData(String data, String msg) {															
								if (getActivity() != null) {
									selectFolders.remove(n);
									delGalleryCategory();
								}					
						}

					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs non-null result data. The list is still refreshed afterwards, because
		// onResume calls loadData when the fragment comes back to the foreground.
		if (data != null) {
			if (resultCode == 88) {
				// folderName is kept from the returned "name" extra before the confirmation dialog
				// opens.
				folderName = data.getStringExtra("name");
				showDialog();
			}
			if (requestCode == 400) {
				loadData();
			}
			if (resultCode == 500) {
				loadData();
			}
		}

	}

	/**
	 * Left empty. Taps are handled by the click listeners each row gets in initView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cancel and select-all controls belong to the activity and outlive this fragment, so
		// they are hidden here.
		cancel.setVisibility(View.GONE);
		selectAll.setVisibility(View.GONE);
		selectFolders.clear();
		cancelProgressDialog();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume leaves edit mode, clears the selection and fetches the folders again.
		isAllSelected = false;
		selectFolders.clear();
		cancel.setVisibility(View.GONE);
		selectAll.setVisibility(View.GONE);
		btnAdd.setVisibility(View.VISIBLE);
		editGallery.setVisibility(View.VISIBLE);
		lloperate.setVisibility(View.GONE);
		loadData();

	}

	/**
	 * No rebind is needed to enter edit mode, because row handlers check lloperate's visibility at
	 * tap time.
	 */
	public void openEditMode() {
		cancel.setVisibility(View.VISIBLE);
		selectAll.setVisibility(View.VISIBLE);
		btnAdd.setVisibility(View.GONE);
		editGallery.setVisibility(View.GONE);
		lloperate.setVisibility(View.VISIBLE);
	}

	public void cancelEditMode() {
		isAllSelected = false;
		cancel.setVisibility(View.GONE);
		selectAll.setVisibility(View.GONE);
		btnAdd.setVisibility(View.VISIBLE);
		editGallery.setVisibility(View.VISIBLE);
		lloperate.setVisibility(View.GONE);
		selectFolders.clear();
		// A new adapter over the same listFoler forces every row to rebind without overlays now
		// that the selection is cleared.
		adapter = new MyAdapter(getActivity(), listFoler);
		listGralley.setAdapter(adapter);
	}
}
