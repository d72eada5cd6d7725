/*
 * Shows another device's last reported position (TA) on a Baidu map and draws any route lines
 * passed in as JSON. onCreate turns the lines extra into red polylines and starts a location
 * client. The first fix stores the user's own position in currentLatLng, stops the client and
 * calls getSlaveLocation(), which fetches TA's position for the id extra and centres the map on
 * it. Buttons zoom within fixed limits, fetch TA's position again or centre on the stored own
 * position.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.data.Line;
import com.dalberix.client.launcher.controller.data.MyLatLng;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.List;

public class LookMapAreaActivity extends BaseActivity {

	private ImageView getPointTa;
	private ImageView getPointSelf;
	private ImageView addZoom;
	private ImageView cancelZoom;
	LocationClient mLocationClient;
	LatLng currentLatLng;
	private MapView mMapView;
	private List<Line> mLines;
	private String lines;
	private String userid;
	/**
	 * Handles only the first non-null fix after each start() call, because it stops the client at
	 * once; each such fix also requests TA's position again.
	 */
	class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			System.out.println("接受到位置信息>>>>>>>>>>>>>>>>>>>>>>>>>");
			if (location != null) {
				currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				mLocationClient.stop();
				getSlaveLocation();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_map_area);
		title=(TextView)findViewById(R.id.tv_title);
		title.setText("TA的位置");
		
		userid=getIntent().getStringExtra("id");
		lines=getIntent().getStringExtra("lines");
		mLines=JsonUtils.parseList(lines, Line.class);
		findViewById(R.id.iv_confirm).setVisibility(View.GONE);

		mMapView = (MapView) findViewById(R.id.map_view);
		// Starts at zoom 18, the level that showMyLocation keeps as its minimum.
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));

		getPointTa = (ImageView) findViewById(R.id.get_point_ta);
		getPointSelf = (ImageView) findViewById(R.id.get_point_self);
		addZoom = (ImageView) findViewById(R.id.add_zoom);
		cancelZoom = (ImageView) findViewById(R.id.cancel_zoom);

		getPointTa.setOnClickListener(this);
		getPointSelf.setOnClickListener(this);
		addZoom.setOnClickListener(this);
		cancelZoom.setOnClickListener(this);

		mLocationClient = getLocation(this, new LocationListener());
		if (mLines == null) {
			System.out.println("lines空的");
		} else {
			// Null entries in the parsed list are skipped; hideZoomControls() runs only when the
			// extra parsed to a list.
			for(Line line:mLines){
				if(line!=null){
					addPolyLine(line.fristPoint,line.line);
				}
			}
			hideZoomControls();
		}
		

	}
	
	private void addPolyLine(String fristPoint,List<LatLng> line){
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.points(line);
			polylineOptions.color(Color.parseColor("#ff0000"));
			polylineOptions.width(10);
			mMapView.getMap().addOverlay(polylineOptions);
			
	}

	private void hideZoomControls() {
		/**
		 * 隐藏地图上的第二个子控件及缩放控件
		 */
		View child = mMapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.GONE);
		}
		mMapView.showZoomControls(false);
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_CANCELED with no data tells the caller nothing was chosen.
		setResult(RESULT_CANCELED, null);
		super.onBackPressed();
	}

	/**
	 * 显示我的位置
	 * 
	 * @param mMapView 地图控件
	 * @param latLng 要显示的位置
	 * @param markResId 位置标记图片资源
	 * @return 地图对象
	 */
	public static BaiduMap showMyLocation(MapView mMapView, LatLng latLng, int markResId) {
		// Raises the zoom to at least 18 and keeps any closer level, so 15 becomes 18 while 19
		// stays 19, then animates the map to that point.
		BaiduMap mMap = mMapView.getMap();
		float f = mMap.getMapStatus().zoom;
		if (f < 18.0f) {
			f = 18.0f;
		}

		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(latLng, f);
		mMap.animateMapStatus(msu);
		MyLocationData locData = new MyLocationData.Builder().latitude(latLng.latitude).longitude(latLng.longitude).build();
		// Places the point on the map's my-location layer, drawn with the given marker in NORMAL
		// mode and without a direction arrow.
		mMap.setMyLocationEnabled(true);
		mMap.setMyLocationData(locData);
		MyLocationConfiguration cong = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory.fromResource(markResId));

		mMap.setMyLocationConfigeration(cong);
		return mMap;

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//放大
		case R.id.add_zoom:
			BaiduMap map = mMapView.getMap();
			// Zooming in is allowed while the level is at most 18, so from 18 one more step is
			// taken. Once the level is above 18 the button is disabled, and zooming out enables it
			// again.
			if (map.getMapStatus().zoom <= 18.0f) {
				map.setMapStatus(MapStatusUpdateFactory.zoomIn());
				cancelZoom.setEnabled(true);
			} else {
				Toast.makeText(getActivity(), "已经放至最大！", Toast.LENGTH_SHORT).show();
				addZoom.setEnabled(false);
			}
			break;
		
		//缩小
		case R.id.cancel_zoom:
			BaiduMap map1 = mMapView.getMap();
			// Zooming out stops at level 4 and disables this button; zooming in enables it again.
			if (map1.getMapStatus().zoom > 4f) {
				map1.setMapStatus(MapStatusUpdateFactory.zoomOut());
				addZoom.setEnabled(true);
			} else {
				cancelZoom.setEnabled(false);
				Toast.makeText(getActivity(), "已经缩至最小！", Toast.LENGTH_SHORT).show();
			}
			break;
		//定位TA
		case R.id.get_point_ta:
			getSlaveLocation();
			break;
		//定位自己
		case R.id.get_point_self:
			if (currentLatLng != null) {
				showMyLocation(mMapView, currentLatLng, R.drawable.mark_self);
			} else {
				// With no stored fix the client is restarted; its listener then stores the fix and
				// requests TA's position rather than centring on the user.
				mLocationClient.start();
			}
			break;
		}
	}

	public static LocationClient getLocation(Context context, BDLocationListener listener) {
		System.out.println("开启定位");
		LocationClient mLocationClient = new LocationClient(context.getApplicationContext());

		mLocationClient.registerLocationListener(listener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms in bd09ll coordinates, but the listener stops the client
		// after the first one.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
		option.setIsNeedLocationPoiList(true);// 可选，设置是否需要POI结果
		option.setIgnoreKillProcess(false);// 可选，设置是否在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);// 可选，设置是否收集CRASH信息
		option.setEnableSimulateGps(false);// 可选，设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
		// The client is already running when it is returned, so callers receive fixes without
		// calling start().
		mLocationClient.start();
		return mLocationClient;
	}

	/**
	 * 获取从机最后的位置
	 */
	private void getSlaveLocation() {
		showProgressDialog("正在获取位置信息....");
		HttpUtils.getInstance().getSlaveLocation(userid, new YFAjaxCallBack() {

			@Override
			public void onReceiveData(String data,String msg) {
				// Uses the first element of the response list as TA's latest position; an empty list
				// (no position yet) leaves the map where it is.
				List<MyLatLng> mlatLngs=JsonUtils.parseList(data, MyLatLng.class);
				if (!mlatLngs.isEmpty()) {
					LatLng latLng=new LatLng(mlatLngs.get(0).Lat,mlatLngs.get(0).Lng);
					showMyLocation(mMapView, latLng, R.drawable.mark_ta);
				}
				// The progress dialog is closed here after the map update and also in
				// onReceiveError, so both outcomes close it.
				cancelProgressDialog();
			}

			@Override
			public void onReceiveError(int errorCode, String msg) {
				cancelProgressDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView needs the activity's resume, pause and destroy calls passed on to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// A fix still to come would reach this finished screen.
		mLocationClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}

}
