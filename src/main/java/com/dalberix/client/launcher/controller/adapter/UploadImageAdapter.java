/*
 * Shows a grid of local image files grouped under sticky date headers and lets the user tick
 * images for upload. The grid library calls getNumHeaders and getCountForHeader to split positions
 * into sections, while getView indexes the flat allPaths list. So allPaths must list each date's
 * paths in the same order as dates. Ticked paths live in the shared static
 * MyApplication.selectBits, which every bind reads and every click updates. ImageLoader must
 * already be initialised by MyApplication before any cell is shown.
 */
package com.dalberix.client.launcher.controller.adapter;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.activity.BaseActivity;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadImageAdapter extends BaseAdapter implements
		StickyGridHeadersBaseAdapter {
	private BaseActivity ctx;
	/**
	 * allPaths feeds getView, dates gives header order and text, and each date keys its own path
	 * list in paths. Example: dates [A, B] with 2 and 3 paths gives an allPaths of 5, with
	 * positions 0 to 1 under A and 2 to 4 under B.
	 */
	private List<String> allPaths,  dates;
	private Map<String, ArrayList<String>> paths;
	DisplayImageOptions options;
	private Display display;

	public UploadImageAdapter(BaseActivity ctx, List<String> allPaths,
			Map<String, ArrayList<String>> paths, List<String> dates) {
		this.ctx = ctx;
		this.allPaths = allPaths;
		this.dates = dates;
		this.paths = paths;
		// One placeholder covers loading, empty and failed images, and caching is memory only
		// because the sources are already local files.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default1)//加载中显示图片
				.showImageForEmptyUri(R.drawable.default1)
				.showImageOnFail(R.drawable.default1)
				.cacheInMemory(true).build();
		WindowManager windowManager = ctx.getWindowManager();
		display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
	}

	public int getCount() {
		return allPaths.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.list_allgralley_item, null);
			holder.photo = (SquareImageView) convertView.findViewById(R.id.iv_photo);
			holder.select = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.bg = (ImageView) convertView.findViewById(R.id.gray_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset from selectBits on every bind because a recycled cell may still show
		// another image's tick.
		if(MyApplication.selectBits.contains(allPaths.get(position))){
			holder.select.setVisibility(View.VISIBLE);
			holder.bg.setVisibility(View.VISIBLE);
		}else {
			holder.select.setVisibility(View.GONE);
			holder.bg.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage("file://" + allPaths.get(position), holder.photo,options);

		// A new listener is attached on every bind so it captures this position. The toggle reads
		// the tick's visibility, which the check above has just set from selectBits, so this path
		// adds a path only when it is absent and removes it only when present.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(holder.select.getVisibility() == View.VISIBLE){
					holder.select.setVisibility(View.GONE);
					holder.bg.setVisibility(View.GONE);
					MyApplication.selectBits.remove(allPaths.get(position));
				}else {
					holder.select.setVisibility(View.VISIBLE);
					holder.bg.setVisibility(View.VISIBLE);
					MyApplication.selectBits.add(allPaths.get(position));
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Shared by items and headers: headers use only date, and items use photo, select and bg.
	 */
	private class ViewHolder {
		TextView date;
		SquareImageView photo;
		ImageView select,bg;
		RelativeLayout container;
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.list_date, null);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.date.setText(dates.get(position));

		return convertView;
	}

	/**
	 * Throws NullPointerException if a date has no entry in paths.
	 */
	public int getCountForHeader(int header) {
		return paths.get(dates.get(header)).size();
	}

	public int getNumHeaders() {
		return dates.size();
	}
}
