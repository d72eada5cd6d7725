/*
 * Manages the geofence of one watched user, whose userId and userName arrive in the launch Intent.
 * Every request posts a method name and a JSON payload to the same ComServer endpoint: loadStatus
 * reads the fence switch and its lines, loadData reads a paged list of enter/leave records, and
 * getSlaveLocation reads the user's latest address. The user picks a centre and an address in
 * ChooseMapAreaActivity (request 300), which fills lat, lng and addr; the confirm button then
 * sends these together with radius. The checkbox turns the fence on or off on the server. lines is
 * passed to both map screens, so it reaches them only after a status reply has been received.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Electronicfence;
import com.dalberix.client.launcher.controller.data.MyLatLng;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.dalberix.client.launcher.controller.utils.MyAjaxParams;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMapAreaActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private String userId;
	private String userName;
	private TextView mTextViewAddr;
	private String addr;
	private double lat;
	private double lng;
	/**
	 * Fence radius sent by setWeilan and passed to the map chooser. Nothing in this class changes
	 * it from 500.
	 */
	private int radius=500;
	private PullToRefreshListView listView;
	/**
	 * Zero-based page sent as i_PageNum. Page 0 replaces the list and the adapter, and any higher
	 * page appends to them.
	 */
	private int pageNo=0;
	/**
	 * The same list object the adapter holds, so addAll on later pages shows once
	 * notifyDataSetChanged runs.
	 */
	private List<Electronicfence> list;
	private MyAdapter myAdapter;
	public CheckBox cb;
	private Electronicfence mElectronicfence;
	/**
	 * Boundary lines from the latest status record. It stays null until loadStatus gets back at
	 * least one record.
	 */
	String lines;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_map_area);
		userId=getIntent().getStringExtra("userId");
		userName=getIntent().getStringExtra("userName");
		title=(TextView) findViewById(R.id.tv_title);
		cb=(CheckBox) findViewById(R.id.cb_enable);
		listView=(PullToRefreshListView) findViewById(R.id.list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		title.setText("电子围栏");
		mTextViewAddr=(TextView) findViewById(R.id.addr);
		findViewById(R.id.iv_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setWeilan();
			}
		});
		findViewById(R.id.cb_enable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableMapArea(cb.isChecked());
			}
		});
		
		findViewById(R.id.choose_map).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(),ChooseMapAreaActivity.class).putExtra("radius", radius).putExtra("id", userId).putExtra("lines", lines),300);
			}
		});
		findViewById(R.id.look_loaction).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(getActivity(),LookMapAreaActivity.class).putExtra("id", userId).putExtra("lines", lines));
			}
		});
		// The three requests are independent, and their callbacks can come back in any order.
		loadStatus(); 
		loadData();
		getSlaveLocation();
	
	}
	/**
	 * Fetches the fence records for this user and keeps only the first. An error is ignored, so
	 * the checkbox and lines keep whatever they held before.
	 */
	private void loadStatus(){
		JSONObject object=new JSONObject();
		try {
			object.put("i_SlaveUserid", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final MyAjaxParams params=new MyAjaxParams("MasterGetElectronicFenceLines",object.toString());
		MyApplication.httpUtils.post("http://api.sample-service.example/v1/common/ComServer", params, new YFAjaxCallBack() {
			@Override
			public void onReceiveError(int errorCode, String msg) {
				
			}
			@Override
			public void onReceiveData(String data, String msg) {
				// An empty reply leaves any earlier mElectronicfence in place, so initView then
				// shows the previous state again.
				if (JsonUtils.parseList(data, Electronicfence.class).size()!=0) {
					mElectronicfence= JsonUtils.parseList(data, Electronicfence.class).get(0);					
				}
				initView();
			}
		});
	
		
	}
	protected  void initView(){
		if (mElectronicfence!=null) {
			// Only "0" counts as disabled, and any other value checks the box.
			if (mElectronicfence.getEnable().equals("0")) {
				cb.setChecked(false);
			}else {
				cb.setChecked(true);
			}
			lines= mElectronicfence.getLines();
		}
	}
	/**
	 * 加载位置记录
	 */
	private void loadData(){
		JSONObject object=new JSONObject();
		try {
			object.put("i_SlaveUserid", userId);
			object.put("i_PageNum", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog("正在加载列表....");
		final MyAjaxParams params=new MyAjaxParams("MasterElectronicfenceLocationList",object.toString());
		System.out.println(params.toString());
		MyApplication.httpUtils.post("http://api.sample-service.example/v1/common/ComServer", params, new YFAjaxCallBack() {
			@Override
			public void onReceiveError(int errorCode, String msg) {
				cancelProgressDialog();
				showToast("获取信息失败!");
				// Ends the pull animation on failure too, so the list doesn't stay in its
				// refreshing state.
				listView.onRefreshComplete();
			}
			@Override
			public void onReceiveData(String data, String msg) {
				cancelProgressDialog();
				List<Electronicfence> templist=JsonUtils.parseList(data, Electronicfence.class);
				// Page 0 comes from the first load or a pull-down and builds a new adapter around
				// the fresh list. For example, after three pulls up pageNo is 3, and that page's
				// rows are appended to the existing list.
				if (pageNo==0) {
					list=templist;
					myAdapter=new MyAdapter(SetMapAreaActivity.this, templist);
					listView.setAdapter(myAdapter);
				}else {
					// An empty later page only adds a toast, and the list is left as it was.
					if (JsonUtils.parseList(data, Electronicfence.class).size()==0) {
						showToast("没有更多信息了!");
					}
					list.addAll(JsonUtils.parseList(data, Electronicfence.class));
					myAdapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
			}
		});
	
}
/**
 * onResume runs after onCreate as well, so on first start loadStatus and getSlaveLocation each run
 * twice. After that, the checkbox and lines are re-read whenever the screen returns to the front.
 */
@Override
protected void onResume() {
	super.onResume();
	loadStatus();
	getSlaveLocation();
}
	/**
	 * Called from the click listener after the checkbox has already toggled, so isEnabled is the
	 * new state and is sent as 1 or 0.
	 */
	private void enableMapArea(boolean isEnabled){
		JSONObject object=new JSONObject();
		try {
			object.put("i_SlaveUserid", userId);
			if (isEnabled) {
				object.put("i_Enable", 1);
			}else{
				object.put("i_Enable", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final MyAjaxParams params=new MyAjaxParams("MasterEnableElectronicFence",object.toString());
		MyApplication.httpUtils.post("http://api.sample-service.example/v1/common/ComServer", params, new YFAjaxCallBack() {
			@Override
			public void onReceiveError(int errorCode, String msg) {
				showToast("设置失败!");
				// Flips the box back to undo the click's toggle, so it shows the state it had
				// before the click.
				cb.setChecked(!cb.isChecked());
			}
			@Override
			public void onReceiveData(String data, String msg) {
				// The message follows the box's current state, which matches the sent value unless
				// it was clicked again in the meantime.
				if (cb.isChecked()) {
					showToast("电子围栏开启成功!");
				}else {
					showToast("电子围栏成功关闭!");
				}
			}
		});
		
	}
	/**
	 * 设置围栏地址
	 */
	private void setWeilan(){
		if (lat == 0 && lng == 0) { // no area chosen on the map yet
			showToast("请先选择围栏区域!");
			return;
		}
		// Past the guard, the dialog stays up until either callback closes it.
		showProgressDialog("正在设置电子围栏..");
		JSONObject object=new JSONObject();
		try {
			object.put("i_SlaveUserid", userId);
			object.put("i_Lng", lng);
			object.put("i_Lat", lat);
			// A blank addr is replaced by a fixed default, and the field keeps that default
			// afterwards. Because addr is then non-empty, later getSlaveLocation replies no longer
			// overwrite the shown address.
			if (TextUtils.isEmpty(addr)) {
				addr="示例市示例区示例路1号";
			}
			object.put("i_Address", addr);
			object.put("i_Radius", radius);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final MyAjaxParams params=new MyAjaxParams("MasterEditElectronicFence", object.toString());
		MyApplication.httpUtils.post("http://api.sample-service.example/v1/common/ComServer", params, new YFAjaxCallBack() {
			@Override
			public void onReceiveError(int errorCode, String msg) {
				showToast("设置电子围栏失败!");
				cancelProgressDialog();
			}
			@Override
			public void onReceiveData(String data, String msg) {
				showToast("设置电子围栏成功!");
				cancelProgressDialog();
			}
		});
	
	}
	/**
	 * Only request 300 with RESULT_OK and a non-null Intent is used, so a cancelled chooser leaves
	 * lat, lng and addr unchanged. A missing coordinate extra reads as 0, and setWeilan refuses to
	 * send when both are 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==300) {
			if (resultCode==RESULT_OK) {
				if (data!=null) {
					addr=data.getStringExtra("addr");
					lat=data.getDoubleExtra("lat", 0);
					lng=data.getDoubleExtra("lng", 0);
					mTextViewAddr.setText(addr);
				}
			}
		}
	}
	
	/**
	 * Builds the record rows. getIsArea "0" shows the leave icon and text, and any other value
	 * shows the enter icon. Each row starts with the userName from the Intent and shows getAddTime
	 * as its time.
	 */
	private class MyAdapter extends ListBaseAdapter<Electronicfence> {
		/**
		 * These references are reassigned on every initView call and hold no per-row state.
		 */
		private TextView name,time;
		private ImageView status;
		private List<Electronicfence> list;
		public MyAdapter(Context context, List<Electronicfence> list) {
			super(context, list);
			this.list=list;
		}
		@Override
		public View initView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when the list has no recycled view to hand back.
			if (convertView==null) {
				convertView=View.inflate(SetMapAreaActivity.this, R.layout.list_weilan_recode_item, null);
			}
			name=ViewHolder.get(convertView, R.id.name);
			time=ViewHolder.get(convertView, R.id.time);
			status=ViewHolder.get(convertView, R.id.status);
			if(list.get(position).getIsArea().equals("0")){
				status.setBackgroundResource(R.drawable.icon_out);
				name.setText(userName+"  "+"离开  "+"围栏区域");
			}else{
				status.setBackgroundResource(R.drawable.icon_in);
				name.setText(userName+"  "+"进入  "+"围栏区域");
			}
			time.setText(list.get(position).getAddTime());
			return convertView;
		}
		
	}
	/**
	 * Resetting to 0 makes loadData replace the list instead of appending to it.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo=0;
		loadData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = myAdapter == null ? 0 : pageNo + 1; // nothing shown yet: the first page
		loadData();
	}
	
	/**
	 * 获取从机的位置坐标
	 */
	private void getSlaveLocation(){
		// Shows the first location record's Address in the address field. Lat and Lng are only
		// printed.
		JSONObject object=new JSONObject();
		try {
			object.put("i_SlaveUserid", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog("正在获取位置信息....");
		final MyAjaxParams params=new MyAjaxParams("GetSlaveLocation",object.toString());
		System.out.println(params.toString());
		MyApplication.httpUtils.post("http://api.sample-service.example/v1/common/ComServer", params, new YFAjaxCallBack() {
			@Override
			public void onReceiveError(int errorCode, String msg) {
				// On error only the dialog closes, and the address text stays as it was.
				cancelProgressDialog();
			}
			@Override
			public void onReceiveData(String data, String msg) {
				List<MyLatLng> mlatLngs=JsonUtils.parseList(data, MyLatLng.class);
				// No record yet, or an area chosen on the map: the shown address stays.
				if (!mlatLngs.isEmpty() && TextUtils.isEmpty(addr)) {
					System.out.println(mlatLngs.get(0).Lat+","+mlatLngs.get(0).Lng);
					mTextViewAddr.setText(mlatLngs.get(0).Address);
				}
				cancelProgressDialog();
			}
		});
	
	}
}
