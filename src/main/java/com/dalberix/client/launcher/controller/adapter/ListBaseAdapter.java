/*
 * Base list adapter that keeps the context, the backing list and a LayoutInflater. Count, item and
 * id come from the list, and every getView goes to the subclass's initView. ViewHolder caches
 * child lookups on each row view, so a recycled row skips repeated findViewById calls.
 */
package com.dalberix.client.launcher.controller.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类, 子类在 initView 里生成每一行。
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList;
    private LayoutInflater mInflater;

    public ListBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    public abstract View initView(int position, View convertView, ViewGroup parent);

    public LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * 行内控件查找缓存: 找到的控件存在行视图 tag 里的 SparseArray 中。
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            // The row's tag must be free for this cache; any other tag object makes this cast
            // throw ClassCastException.
            SparseArray<View> views = (SparseArray<View>) view.getTag();
            if (views == null) {
                views = new SparseArray<View>();
                view.setTag(views);
            }
            View child = views.get(id);
            if (child == null) {
                // An id that is missing from the row is stored as null, so it is looked up again
                // on every call.
                child = view.findViewById(id);
                views.put(id, child);
            }
            return (T) child;
        }
    }
}
