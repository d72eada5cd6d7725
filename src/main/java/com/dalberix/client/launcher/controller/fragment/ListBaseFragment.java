package com.dalberix.client.launcher.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 下拉刷新列表的 Fragment 基类: 每次显示时和下拉时调用 loadData(),
 * 数据放进 mList 后调用 setListAdapter() 显示, 每行由子类的 getView 生成。
 */
public abstract class ListBaseFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener {

	protected PullToRefreshListView mListView;
	protected List<T> mList;
	protected BaseAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new PullToRefreshListView(getActivity());
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		mListView.setOnItemClickListener(this);
		// 新建的视图还没有适配器
		mAdapter = null;
		return mListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * 显示 mList: 第一次设置适配器, 以后只通知刷新。
	 */
	protected void setListAdapter() {
		if (mAdapter == null) {
			mAdapter = new RowAdapter();
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 加载列表数据 */
	public abstract void loadData();

	/** 生成第 position 行 */
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/** 总是读当前的 mList, 子类可以整个替换它 */
	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return ListBaseFragment.this.getView(position, convertView, parent);
		}
	}
}
