/*
 * Binds a list of ContactsInfo through ListBaseAdapter, but initView returns null for every
 * position, so it builds no row view of its own.
 */
package com.dalberix.client.launcher.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalberix.client.launcher.controller.data.ContactsInfo;

import java.util.List;

public class MyContactsInfoAdapter extends ListBaseAdapter<ContactsInfo>{
    public MyContactsInfoAdapter(Context context, List<ContactsInfo> list) {
        super(context, list);
    }

    @Override
    public View initView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
