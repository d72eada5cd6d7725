/*
 * Shows the accounts bound to the current user as a list and lets the user open, unbind or add
 * them. onCreate calls loadData, which posts GetSlaveList, parses the reply into ContactsInfo
 * objects and installs a new MyAdapter over that list. onResume repeats the load when the shared
 * MyApplication.isRefresh flag is set. A long press on a row opens showDialog, whose confirm
 * button calls cancelSwitch to post UnBindSlave and close the screen on success. A tap stores the
 * row in MyApplication.selectedContact for the next screen, and onDestroy resets that field.
 */
package com.dalberix.client.launcher.controller.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.dalberix.client.launcher.controller.utils.MyAjaxParams;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理界面
 */
public class UserManagerActivity extends BaseActivity {
    private TextView addSwitch;
    private DragSortListView listView;
    /**
     * Replaced wholesale by each successful load; the adapter's rows read from this field by
     * position rather than from the adapter's own reference.
     */
    private List<ContactsInfo> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager);
        // The click goes to this activity's onClick override, which forwards to BaseActivity
        // before checking the id.
        findViewById(R.id.tv_add_switch).setOnClickListener(this);
        title.setText(getResources().getString(R.string.activity_user_manager));
        listView = (DragSortListView) findViewById(R.id.list);
        // Empty placeholder so the field is non-null until the first response replaces it.
        list = new ArrayList<ContactsInfo>();
        loadData();
    }

    /**
     * 请求数据
     */
    private void loadData() {
        // Plain AjaxParams carrying only FUNC, whereas cancelSwitch wraps a JSON body in
        // MyAjaxParams.
        AjaxParams params = new AjaxParams();
        params.put("FUNC","GetSlaveList");
        showProgressDialog("正在加载数据...");
        MyApplication.httpUtils.post("http://api.launcher.example/v1/common/ComServer", params, new YFAjaxCallBack() {
            @Override
            public void onReceiveData(String data,String msg) {
                // The parsed list becomes both this field and the adapter's data, so lookups
                // through UserManagerActivity.this.list line up with adapter positions. Each
                // reload builds a fresh adapter instead of updating the old one.
                list = JsonUtils.parseList(data, ContactsInfo.class);
                adapter = new MyAdapter(UserManagerActivity.this,list);
                listView.setAdapter(adapter);
                cancelProgressDialog();
            }

            @Override
            public void onReceiveError(int errorCode, String msg) {
                // On error the previous list and adapter stay on screen unchanged.
                showToast(msg);
                cancelProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_add_switch) {
            startActivity(new Intent(this,RegisterSwicth.class));
        }
    }

    /**
     * Custom two-button dialog: cancel only shows a toast and dismisses, while confirm passes the
     * row's UserId to cancelSwitch. The id is final so both listeners can capture it.
     */
    @SuppressLint("NewApi")
    private void showDialog(final String id) {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.layout_dialog2, null);
        mBuilder.setView(v);
        final Dialog d = mBuilder.create();
        d.show();
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "取消解绑", Toast.LENGTH_SHORT).show();
                d.dismiss();
            }
        });
        v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSwitch(id);
                d.dismiss();
            }
        });
    }

    /**
     * Sends the id as i_SlaveUserid inside a JSON string. The JSONException branch only logs, so
     * the request is still sent with whatever the object holds.
     */
    private void cancelSwitch(String id) {
        JSONObject object = new JSONObject();
        try {
            object.put("i_SlaveUserid",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("正在解除绑定");
        MyAjaxParams params = new MyAjaxParams("UnBindSlave",object.toString());
        MyApplication.httpUtils.post("http://api.launcher.example/v1/common/ComServer",params,new YFAjaxCallBack(){
            @Override
            public void onReceiveError(int errorCode, String msg) {
                System.out.println(msg);
                showToast(msg);
                cancelProgressDialog();
            }

            @Override
            public void onReceiveData(String data, String msg) {
                cancelProgressDialog();
                showToast("成功解除!!");
                // On success the screen closes rather than reloading its list.
                finish();
            }
        });
    }

    private MyAdapter adapter;
    /**
     * Row adapter whose row data comes from the enclosing activity's list field, indexed by
     * position.
     */
    private class MyAdapter extends ListBaseAdapter<ContactsInfo> {

        public MyAdapter(Context context, List<ContactsInfo> list) {
            super(context, list);
        }

        DisplayImageOptions options;
        @Override
        public View initView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = View.inflate(UserManagerActivity.this,R.layout.list_user_manager_item,null);
            }
            // Rebuilt on every bind: loading shows default1, a missing or failed image shows
            // default3, and decoded images are kept in memory.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default1)
                    .showImageForEmptyUri(R.drawable.default3).showImageOnFail(R.drawable.default3)
                    .cacheInMemory(true).build();
            // Photo holds a path that is appended to the album host prefix to form the image
            // address.
            ImageLoader.getInstance().displayImage("http://album.launcher.example"+UserManagerActivity.this.list.get(position).Photo,(ImageView) convertView.findViewById(R.id.iv_user_icon),options);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(UserManagerActivity.this.list.get(position).NickName);
            TextView phone = (TextView) convertView.findViewById(R.id.phone);
            phone.setText(UserManagerActivity.this.list.get(position).Account);
            // Both listeners are reattached on each bind because convertView may be recycled from
            // another position. The final position makes each listener act on the row it was last
            // bound to.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDialog(UserManagerActivity.this.list.get(position).UserId);
                    return true;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Static handoff read by the next screen; onDestroy resets it.
                    MyApplication.selectedContact = UserManagerActivity.this.list.get(position);
                    startActivity(new Intent(UserManagerActivity.this,SonPersonalMeansActivity.class));
                }
            });
            return convertView;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared right after the request starts, so later resumes skip reloading
        // until something sets it again.
        if(MyApplication.isRefresh){
            loadData();
            MyApplication.isRefresh = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves an empty ContactsInfo rather than null for any later reader.
        MyApplication.selectedContact = new ContactsInfo();
    }
}
