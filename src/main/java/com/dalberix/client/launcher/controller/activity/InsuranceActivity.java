/*
 * A list of entries fetched through HttpUtils.loadChildrenMachine, placed below a header row
 * group. The response is parsed as a JSON array of objects with NickName, Account and Imei, and
 * these become the rows of a Myadapter. The three header rows open GuanyuJieshaoActivity with
 * types 3, 4 and 5. Tapping a list row opens InsuranceDetailActivity with that entry's Name,
 * Account and Imei extras.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceActivity extends BaseActivity {

    private ListView list;
    private List<ContactsInfo> contactList;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        list = (ListView) findViewById(R.id.list);
        // The header is inflated here and its three rows send clicks to this activity's onClick.
        // It is added before the adapter is set in the callback, which older platform versions
        // require for header views.
        View v = View.inflate(this, R.layout.layout_insurance_head, null);
        v.findViewById(R.id.baoxian_tiaokuan).setOnClickListener(this);
        v.findViewById(R.id.toubao_liucheng).setOnClickListener(this);
        v.findViewById(R.id.lipei_liucheng).setOnClickListener(this);
        list.addHeaderView(v);
        // The title field is inherited from BaseActivity and is used here without a lookup in this
        // class.
        title.setText("获赠保险");
        loadData();
    }

    private void loadData() {
        HttpUtils.getInstance().loadChildrenMachine(new YFAjaxCallBack() {
            @Override
            public void onReceiveData(String data, String msg) {
                Log.e("data", data);
                try {
                    // The list is rebuilt on each response. If parsing stops part-way, the entries
                    // parsed so far are kept: if the third object lacks "Imei", getString throws
                    // and the list holds two entries. Data that is not a JSON array leaves the
                    // list empty.
                    contactList = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ContactsInfo contactsInfo = new ContactsInfo();
                        contactsInfo.NickName = object.getString("NickName");
                        contactsInfo.Account = object.getString("Account");
                        contactsInfo.Imei = object.getString("Imei");
                        contactList.add(contactsInfo);
                    }
                } catch (Exception e) {
                }
                // The adapter is built even after a parse failure, so the list shows whatever was
                // parsed.
                adapter = new Myadapter(InsuranceActivity.this, contactList);
                list.setAdapter(adapter);
            }

            @Override
            public void onReceiveError(int errorCode, String msg) {
                showToast("获取失败");
            }
        });
    }

    private Myadapter adapter;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // An intent is created for every click, but it is started only for the three header ids.
        Intent i = new Intent(this, GuanyuJieshaoActivity.class);
        switch (v.getId()) {
            case R.id.baoxian_tiaokuan:
                i.putExtra("type", 3);
                startActivity(i);
                break;
            case R.id.toubao_liucheng:
                i.putExtra("type", 4);
                startActivity(i);
                break;
            case R.id.lipei_liucheng:
                i.putExtra("type", 5);
                startActivity(i);
                break;
        }
    }

    /**
     * Rows read from the activity's contactList field, which is the same list passed to this
     * constructor in loadData.
     */
    public class Myadapter extends ListBaseAdapter<ContactsInfo> {
        public Myadapter(Context context, List<ContactsInfo> list) {
            super(context, list);
        }

        @Override
        public View initView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given and inflates the item layout only when
            // convertView is null.
            if (convertView == null) {
                convertView = View.inflate(InsuranceActivity.this, R.layout.list_insurance_item, null);
            }
            TextView name = ViewHolder.get(convertView, R.id.nick_name);
            // The entry is captured as final, so each row's click handler opens its own entry; the
            // handler is set again every time a view is reused for another position.
            final ContactsInfo contacts = contactList.get(position);
            name.setText(contactList.get(position).NickName);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity's intent field is replaced on each row tap before it is filled
                    // and started.
                    intent = new Intent(InsuranceActivity.this, InsuranceDetailActivity.class);
                    intent.putExtra("Name", contacts.NickName);
                    intent.putExtra("Account", contacts.Account);
                    intent.putExtra("Imei", contacts.Imei);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
