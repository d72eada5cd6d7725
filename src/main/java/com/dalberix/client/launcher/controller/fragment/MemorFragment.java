/*
 * Lists reminder memos fetched from the server with the GetMemoList request and lets the user open
 * the editor for a new or an existing memo. The list loads once when the view is built and again
 * on every resume, so changes made in the editor show on return. Tapping a row places that memo in
 * MyApplication.selectedMemory and opens the editor with isEdit set, so the editor reads the memo
 * from that field. Rows read the fragment's list field.
 */
package com.dalberix.client.launcher.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.activity.HistoricalRecordActivity;
import com.dalberix.client.launcher.controller.activity.NewMemoryActivity;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Constants;
import com.dalberix.client.launcher.controller.data.Memory;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MemorFragment extends Fragment implements View.OnClickListener, Constants {
	private CalendarPickerView calendar;
	private int Year, Month, Day;
	private RelativeLayout new_memory;
	private ImageView historical_record;
	private MyAdapter adapter;
	private List< Memory> list;
	private Intent intent;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These ids are looked up in the host activity's layout, not the fragment's own view, so
		// the host must contain them.
		getActivity().findViewById(R.id.head_titile).setOnClickListener(this);
		getActivity().findViewById(R.id.iv_add_memory).setOnClickListener(this);
		View view = View.inflate(getActivity(), R.layout.fragment_memory, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		new_memory = (RelativeLayout) view.findViewById(R.id.new_memory);
		new_memory.setOnClickListener(this);
		historical_record = (ImageView) view
				.findViewById(R.id.historical_record);
		historical_record.setOnClickListener(this);
		// The history button gets a listener but starts hidden.
		historical_record.setVisibility(View.GONE);
		listView = (ListView) view.findViewById(R.id.list);
		// onResume also calls loadData, so the list is fetched again each time the fragment comes
		// back to the front.
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_memory:
			intent = new Intent(getActivity(),
					NewMemoryActivity.class);
			startActivity(intent);
			break;
		case R.id.historical_record:
			intent = new Intent(getActivity(),
					HistoricalRecordActivity.class);
			startActivity(intent);
			break;
		}

	}

	private void loadData() {
		AjaxParams params = new AjaxParams();
		params.put("FUNC", "GetMemoList");

		MyApplication.httpUtils.post("http://api.sample-host.example/v1/common/ComServer", params,
				new YFAjaxCallBack() {
					@Override
					public void onReceiveData(String res, String msg) {
						// Responses that arrive after the fragment is detached are ignored.
						if(getActivity()==null){
							return;
						}
						// Each successful reply builds a new adapter over the freshly parsed list
						// and replaces the previous one.
						list = JsonUtils.parseList(res, Memory.class);
						adapter = new MyAdapter(getActivity(), list);
						listView.setAdapter(adapter);
					}
					@Override
					public void onReceiveError(int errorCode, String errorMsg) {
						// On error the list keeps whatever it showed before.
						if(getActivity()==null){
							return;		
					}
				}
		});
		
	}

	/**
	 * Rows are read from the fragment's list field, the same object passed to the constructor when
	 * the adapter is built.
	 */
	private class MyAdapter extends ListBaseAdapter<Memory> {

		public MyAdapter(Context context, List<Memory> list) {
			super(context, list);
		}

		@Override
		public View initView(final  int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.list_date,
						null);
			}
			TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			tv_date.setText(list.get(position).Content);
			convertView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The editor reads the memo from this shared field; the "isEdit" extra tells
					// it to edit instead of create.
					MyApplication.selectedMemory = list.get(position);
					startActivity(new Intent(getActivity(),NewMemoryActivity.class).putExtra("isEdit", true));
				}
			});
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_time.setText(list.get(position).ReminderTime);
			ImageView activation_state = (ImageView) convertView.findViewById(R.id.activation_state);
			activation_state.setVisibility(View.VISIBLE);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_name.setText(list.get(position).ReminderNickName);
			TextView tv_start_and_end = (TextView) convertView.findViewById(R.id.tv_start_and_end);
				try {
					// StartDate and EndDate must use the "yyyy-MM-dd HH:mm:ss" layout. Each is
					// reduced to month/day and joined with a hyphen.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
					SimpleDateFormat sd = new SimpleDateFormat("MM/dd");  
					Date startDate = sdf.parse(list.get(position).StartDate);
					Date endDate = sdf.parse(list.get(position).EndDate);
					tv_start_and_end.setText(sd.format(startDate)+"-"+sd.format(endDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			
			return convertView;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}
}
