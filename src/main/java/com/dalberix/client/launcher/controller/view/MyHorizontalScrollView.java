/*
 * HorizontalScrollView that adds no behaviour; its only constructor takes attributes, so it can be
 * inflated from layout XML but not built in code without them.
 */
package com.dalberix.client.launcher.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 首页列表每行的操作栏(横向滚动)。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
