/*
 * The fragment's whole view is a PullToRefreshListView built in code. Every onResume and every
 * pull calls loadData. Subclasses fill mList and then call setListAdapter, which wraps mList in a
 * fresh adapter each time. Row creation goes through this fragment's three-argument getView.
 */
package com.dalberix.client.launcher.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;

import java.util.List;

/**
 * 下拉刷新列表的 Fragment 基类: 每次显示时和下拉时调用 loadData(),
 * 数据放进 mList 后调用 setListAdapter() 显示, 每行由子类的 getView 生成。
 */
public abstract class ListBaseFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener {

	protected PullToRefreshListView mListView;
	protected List<T> mList;
	protected ListBaseAdapter<T> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built in code, so no layout is inflated and container is not used.
		mListView = new PullToRefreshListView(getActivity());
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		mListView.setOnItemClickListener(this);
		return mListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, not only the first time, so the list reloads after
		// another screen closes.
		loadData();
	}

	/**
	 * 显示 mList, 每行由子类的 getView 生成。
	 */
	protected void setListAdapter() {
		// A new adapter on each call, so mList may be replaced with a different list object before
		// calling.
		mAdapter = new ListBaseAdapter<T>(getActivity(), mList) {
			@Override
			public View initView(int position, View convertView, ViewGroup parent) {
				// Qualifying with ListBaseFragment.this matters. Inside the anonymous adapter, a
				// plain getView(position, convertView, parent) would call the adapter's own
				// getView, which calls initView again and recurses endlessly.
				return ListBaseFragment.this.getView(position, convertView, parent);
			}
		};
		mListView.setAdapter(mAdapter);
	}

	/** 加载列表数据 */
	public abstract void loadData();

	/** 生成第 position 行 */
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
