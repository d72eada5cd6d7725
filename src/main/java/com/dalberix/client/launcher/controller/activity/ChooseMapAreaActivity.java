/*
 * Lets the user draw a new fence line on the map. The fences from extra "lines" are drawn first,
 * and each tap extends one new Line appended to that same list. Confirm reverse-geocodes the new
 * line's first point. The geocode callback then posts the whole list as JSON through
 * HttpUtils.updateLines for the user in extra "id". Only a server success sets RESULT_OK and
 * finishes. On error the screen stays open with its points, so confirm can be pressed again.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.data.Line;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 在地图上选择电子围栏范围: 每点一下地图, 新范围多一个点; 确定后保存全部范围 (原有的和新的),
 * 并把新范围第一个点的经纬度 (lat, lng) 和地址 (addr) 带回 SetMapAreaActivity.
 */
public class ChooseMapAreaActivity extends BaseActivity implements BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener {

	private MapView mMapView;
	private GeoCoder mGeoCoder;
	/**
	 * Taken from extra "id" and sent with every updateLines call.
	 */
	private String userid;
	// 原有的范围和新范围
	private List<Line> mLines;
	// 本次新画的范围, 还没点时为 null
	private Line mNewLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_map_area);
		title.setText("选择围栏范围");
		findViewById(R.id.tv_confirm).setOnClickListener(this);

		userid = getIntent().getStringExtra("id");
		// parseList gives null when the extra is absent, hence the empty-list fallback below.
		mLines = JsonUtils.parseList(getIntent().getStringExtra("lines"), Line.class);
		if (mLines == null) {
			mLines = new ArrayList<Line>();
		}

		mMapView = (MapView) findViewById(R.id.map_view);
		BaiduMap map = mMapView.getMap();
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
		// Null or empty lines are skipped. After the loop the map is centred at zoom 18 on the
		// first point of the last non-empty line.
		for (Line line : mLines) {
			if (line != null && line.line != null && !line.line.isEmpty()) {
				addPolyLine(line.line);
				// 地图移到已有范围处
				map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(line.line.get(0), 18.0f));
			}
		}
		map.setOnMapClickListener(this);

		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);
	}

	private void addPolyLine(List<LatLng> line) {
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.points(line);
		polylineOptions.color(Color.parseColor("#ff0000"));
		polylineOptions.width(10);
		mMapView.getMap().addOverlay(polylineOptions);
	}

	@Override
	public void onMapClick(LatLng point) {
		// The new Line joins mLines on the first tap, so it is saved exactly once along with the
		// old lines. Later taps only add points to it.
		if (mNewLine == null) {
			mNewLine = new Line();
			mNewLine.line = new ArrayList<LatLng>();
			mLines.add(mNewLine);
		}
		List<LatLng> points = mNewLine.line;
		// 画出上一个点到这个点的一段
		if (!points.isEmpty()) {
			// Each tap draws only the segment from the previous point. Taps A, B, C draw A to B,
			// then B to C; nothing joins C back to A.
			addPolyLine(Arrays.asList(points.get(points.size() - 1), point));
		}
		points.add(point);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_confirm:
			// Confirm with no taps only shows a hint and sends nothing.
			if (mNewLine == null) {
				showToast("请在地图上点击选择围栏范围!");
				break;
			}
			showProgressDialog("正在保存电子围栏....");
			// 先取第一个点的地址, 得到后再保存
			mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mNewLine.line.get(0)));
			break;
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The address is stored before serialising, so it is part of the saved JSON and is also
		// returned as "addr".
		mNewLine.fristPoint = result.getAddress();
		HttpUtils.getInstance().updateLines(userid, new Gson().toJson(mLines), new YFAjaxCallBack() {

			@Override
			public void onReceiveData(String data, String msg) {
				cancelProgressDialog();
				LatLng first = mNewLine.line.get(0);
				// The first point's latitude and longitude go back as double extras.
				setResult(RESULT_OK, new Intent().putExtra("lat", first.latitude).putExtra("lng", first.longitude)
						.putExtra("addr", mNewLine.fristPoint));
				finish();
			}

			@Override
			public void onReceiveError(int errorCode, String msg) {
				cancelProgressDialog();
				// mNewLine is kept, so a later confirm re-sends the same list, including any
				// points added meanwhile.
				showToast("保存电子围栏失败!");
			}
		});
	}
}
