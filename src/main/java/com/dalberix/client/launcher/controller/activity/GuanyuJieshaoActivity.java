/*
 * Shows one of several content panels chosen by the int extra "type", which defaults to 0 when
 * absent. Type 3 loads a web page into the WebView, type 4 reveals a scroll view with two call
 * buttons, and type 5 shows a drawable in the image view. Every other value sets no title and
 * leaves the layout's default content.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;

/**
 * 介绍页面 type 0介绍 1功能 2声明 3保险书 4投保流程 5理赔流程
 */
public class GuanyuJieshaoActivity extends BaseActivity {

    private TextView desc;
    /**
     * Used only by type 3, which loads a fixed page into it.
     */
    private WebView webView;
    private String url;
    private ImageView image;
    private ScrollView toubao;
    private Button phone1;
    private Button phone2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanyu_jieshao);
        webView = (WebView) findViewById(R.id.webview);
        image = (ImageView) findViewById(R.id.iv_lipei);
        toubao = (ScrollView) findViewById(R.id.sv_toubao);
        phone1 = (Button) findViewById(R.id.phone_1);
        phone2 = (Button) findViewById(R.id.phone_2);
        // The value is stored in the type field before the branches read it; the callers seen here
        // send 0, 1, 2, 3, 4 or 5.
        type = getIntent().getIntExtra("type", 0);
        if (type == 3) {
            // The title field comes from BaseActivity and is not looked up in this class.
            title.setText("保障条款");
            url = "http://app.vendor.example/baoxian/bxtk.html";
            webView.loadUrl(url);
        } else if (type == 4) {
            title.setText("投保流程");
            toubao.setVisibility(View.VISIBLE);
            // One intent is shared by both buttons; each click overwrites its data before starting
            // it, so the number from the last button tapped is used.
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            // The numbers are read from the button labels once, at creation, so later label
            // changes do not affect what is dialled.
            final String phone1_str = phone1.getText().toString().trim();
            final String phone2_str = phone2.getText().toString().trim();
            phone1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setData(Uri.parse("tel:" + phone1_str));
                    startActivity(intent);
                }
            });
            phone2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setData(Uri.parse("tel:" + phone2_str));
                    startActivity(intent);
                }
            });
        } else if (type == 5) {
            image.setImageResource(R.drawable.lipeiliucheng);
            image.setVisibility(View.VISIBLE);
            title.setText("理赔流程");
        } else if (type == 6) {

        } else if (type == 7) {

        }
    }

    /**
     * Filled from the intent extra in onCreate; nothing else in this class reads it.
     */
    int type = 0;

    /**
     * Only forwards to BaseActivity, so this class adds no click handling of its own.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
