/*
 * Shows a WebView under a title bar set to the site heading, loading the address held in url when
 * the screen is created.
 */
package com.dalberix.client.launcher.controller.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;

/**
 * 网页界面
 */
public class WebsiteActivity extends BaseActivity{
    private WebView webView;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        webView = (WebView) findViewById(R.id.webView);
        // The title field inherited from BaseActivity is reassigned from this layout's tv_title
        // before its text is set.
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("官方网站");
        url = "";
        webView.loadUrl(url);
    }
}
