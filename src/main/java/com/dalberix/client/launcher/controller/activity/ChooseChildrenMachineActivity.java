/*
 * Shows the list of elderly-phone contacts linked to the logged-in account and opens a follow-up
 * screen for the one tapped. onCreate reads the launch mode from the intent and calls loadData,
 * which fetches the contacts only when a user is logged in. The fetched list is kept in a field
 * and handed to MyAdapter, and both the rows and the click handler read it by position. The mode
 * chosen at launch decides which screen a tap opens, and the selected contact's UserId and
 * NickName go along as extras.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.List;

/*
 * 选择老年机
 */
public class ChooseChildrenMachineActivity extends BaseActivity {
    /**
     * Launch mode from the "type" extra: 1 leads to SOSSettingActivity, any other value to
     * QuaryNumberActivity.
     */
    private int type;
    private ListView listView;
    private List<ContactsInfo> list;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sos_setting);
        title = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.list);
        // With no "type" extra the value is 1, so a plain launch behaves as the SOS-setting path.
        type = getIntent().getIntExtra("type", 1);
        title.setText("老年机列表");
        loadData();
    }

    private void loadData() {
        // When nobody is logged in no request is made and no adapter is set, so the list stays
        // empty and no progress dialog appears.
        if (LoginManger.getInstance(getActivity()).isLogined()) {
            showProgressDialog("正在加载数据....");
            HttpUtils.getInstance().loadChildrenMachine(new YFAjaxCallBack() {

                @Override
                public void onReceiveData(String data, String msg) {
                    // The response body is parsed into ContactsInfo objects, and this same list
                    // backs the adapter and every click lookup below.
                    list = JsonUtils.parseList(data, ContactsInfo.class);
                    adapter = new MyAdapter(ChooseChildrenMachineActivity.this, list);
                    listView.setAdapter(adapter);
                    cancelProgressDialog();
                }

                @Override
                public void onReceiveError(int errorCode, String msg) {
                    // A failed request only closes the dialog, and the list keeps whatever adapter
                    // it had before.
                    cancelProgressDialog();
                }
            });
        }
    }

    /**
     * Row adapter over the fetched contacts, showing each one's photo, nickname and account.
     */
    private class MyAdapter extends ListBaseAdapter<ContactsInfo> {

        public MyAdapter(Context context, List<ContactsInfo> list) {
            super(context, list);
        }

        @Override
        public View initView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and every field plus the click listener is set again
            // below, so no stale data from an earlier position remains.
            if (convertView == null) {
                convertView = View.inflate(ChooseChildrenMachineActivity.this, R.layout.list_user_manager_item, null);
            }
            // On-load, empty-URI and failure placeholders are set here, and decoded images are
            // cached in memory.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default1)
                    .showImageForEmptyUri(R.drawable.default3).showImageOnFail(R.drawable.default3).cacheInMemory(true).build();
            // The image address is a fixed prefix joined to the contact's Photo value.
            ImageLoader.getInstance().displayImage("http://album.example" + list.get(position).Photo,
                    ((ImageView) convertView.findViewById(R.id.iv_user_icon)), defaultOptions);
            TextView name = ((TextView) convertView.findViewById(R.id.name));
            name.setText(list.get(position).NickName);
            TextView phone = ((TextView) convertView.findViewById(R.id.phone));
            phone.setText(list.get(position).Account);

            // The listener captures this row's position, and it is replaced on each bind so a
            // recycled row opens the contact it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        startActivity(new Intent(ChooseChildrenMachineActivity.this, SOSSettingActivity.class)
                                .putExtra("SlaveUserId", list.get(position).UserId).putExtra("Name", list.get(position).NickName));
                    } else {
                        startActivity(new Intent(ChooseChildrenMachineActivity.this, QuaryNumberActivity.class)
                                .putExtra("SlaveUserId", list.get(position).UserId).putExtra("Name", list.get(position).NickName));
                    }

                }
            });

            return convertView;
        }

    }
}
