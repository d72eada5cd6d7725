/*
 * A history screen that sets its title and makes the delete_all row clickable. Its onClick only
 * forwards to BaseActivity, so a tap on that row gets no handling in this class beyond the base
 * behaviour.
 */
package com.dalberix.client.launcher.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;

public class HistoricalRecordActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activirt_historical_record);
        initView();
    }

    private LinearLayout delete_all;

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("历史提醒");
        delete_all = (LinearLayout) findViewById(R.id.delete_all);
        delete_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
